/*
 * Builds an ACRA report sender that turns each crash report into a plain-text body of
 * "FIELD=value" lines, appends device diagnostics, and hands the text to an EmailIntentSender. The
 * factory passes the core configuration to the sender. The sender's constructor scans the plugin
 * configurations once for a mail sender configuration, and send later uses it to pick the
 * recipient.
 */
package com.search.gurbani.ui.acra;

import static org.acra.ReportField.ANDROID_VERSION;
import static org.acra.ReportField.APP_VERSION_NAME;
import static org.acra.ReportField.BRAND;
import static org.acra.ReportField.CUSTOM_DATA;
import static org.acra.ReportField.LOGCAT;
import static org.acra.ReportField.PHONE_MODEL;
import static org.acra.ReportField.STACK_TRACE;
import static org.acra.ReportField.USER_COMMENT;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.search.gurbani.util.Diagnostics;
import com.search.gurbani.util.EmailIntentSender;

import java.util.Arrays;
import java.util.List;

import org.acra.ReportField;
import org.acra.config.Configuration;
import org.acra.config.CoreConfiguration;
import org.acra.config.MailSenderConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

public class ACRAReportSenderFactory implements ReportSenderFactory {

  @NonNull
  @Override
  public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
    return new CustomEmailReportSender(config);
  }

  public static class CustomEmailReportSender implements ReportSender {

    private final CoreConfiguration mConfig;
    /**
     * Stays null when no plugin configuration is a MailSenderConfiguration, and send then falls
     * back to its fixed recipient.
     */
    private MailSenderConfiguration mMailSenderConfig;

    public CustomEmailReportSender(CoreConfiguration config) {
      mConfig = config;
      for (Configuration configuration : config.getPluginConfigurations()) {
        if (configuration instanceof MailSenderConfiguration) {
          mMailSenderConfig = (MailSenderConfiguration) configuration;
          // Keeps the first matching configuration; any later mail configurations are ignored.
          break;
        }
      }
    }

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {

      EmailIntentSender emailIntentSender = new EmailIntentSender(context);

      String body = buildBody(report);
      // add device diagnosis
      try {
        // If diagnostics collection throws, the assignment never happens, so the report still goes
        // out with the field body built above.
        body = Diagnostics.createDiagnosis(context, body, false,
            false, false, false, true);
      } catch (Throwable t) {
        Log.e("ACRAReportSenderFactory", "error in Diagonistics Collection: ", t);
      }

      if (mMailSenderConfig != null) {
        emailIntentSender.send(body, mMailSenderConfig.getMailTo());
      } else {
        emailIntentSender.send(body, "crash.reports@app.example");
      }
    }

    private String buildBody(CrashReportData errorContent) {
      List<ReportField> reportContent = mConfig.getReportContent();
      // An empty configured field list falls back to DEFAULT_MAIL_REPORT_FIELDS, so the body is
      // never empty of field names.
      if (reportContent.size() == 0) {
        reportContent = Arrays.asList(DEFAULT_MAIL_REPORT_FIELDS);
      }

      final StringBuilder builder = new StringBuilder();
      for (ReportField field : reportContent) {
        // Each field becomes one line, e.g. "STACK_TRACE=<trace>\n". If getString returns null,
        // StringBuilder writes the text "null".
        builder.append(field.toString())
            .append("=")
            .append(errorContent.getString(field))
            .append('\n');
      }

      return builder.toString();
    }
  }

  /**
   * Fallback field set for buildBody; the array order is the line order in the mail body.
   */
  public static final ReportField[] DEFAULT_MAIL_REPORT_FIELDS =
      {
          USER_COMMENT,
          ANDROID_VERSION,
          APP_VERSION_NAME,
          BRAND,
          PHONE_MODEL,
          CUSTOM_DATA,
          STACK_TRACE,
          LOGCAT
      };
}
