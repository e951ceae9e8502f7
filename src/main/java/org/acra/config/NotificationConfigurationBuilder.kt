package org.acra.config

import com.faendir.kotlin.autodsl.DslInspect
import com.faendir.kotlin.autodsl.DslMandatory
import org.acra.annotation.AcraDsl
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlin.properties.Delegates

/**
 * Builder for [NotificationConfiguration].
 *
 */
@DslInspect
@AcraDsl
class NotificationConfigurationBuilder {
    /**
     * One bit per constructor parameter; a cleared bit means the value was set explicitly
     * and the configuration's default is not used.
     */
    internal var _defaultsBitField0: Int = -1

    /**
     * Whether the notification is enabled.
     */
    var enabled: Boolean? by Delegates.observable<Boolean?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 1.inv()
    }

    /**
     * Drawable to show for notifications.
     */
    var resIcon: Int? by Delegates.observable<Int?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 2.inv()
    }

    /**
     * Title of the notification.
     */
    @set:DslMandatory(group = "title2")
    var title: String? = null

    /**
     * Text of the notification.
     */
    @set:DslMandatory(group = "text3")
    var text: String? = null

    /**
     * Ticker text of the notification.
     */
    var tickerText: String? by Delegates.observable<String?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x10.inv()
    }

    /**
     * label for the button to send the report
     */
    var sendButtonText: String? by Delegates.observable<String?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x20.inv()
    }

    /**
     * drawable to show as send button icon
     */
    var resSendButtonIcon: Int? by Delegates.observable<Int?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x40.inv()
    }

    /**
     * label for the button to discard the report
     */
    var discardButtonText: String? by Delegates.observable<String?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x80.inv()
    }

    /**
     * drawable to show as discard button icon
     */
    var resDiscardButtonIcon: Int? by Delegates.observable<Int?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x100.inv()
    }

    /**
     * channelName has no default and is mandatory, so its bit 0x200 is never cleared. The same
     * holds for title (0x4) and text (0x8); their values always reach the constructor directly.
     */
    @set:DslMandatory(group = "channelName9")
    var channelName: String? = null
    /**
     * Each observable clears the bit for its constructor position on any assignment, including
     * null. For channelDescription that is position 10, so the mask is 0x400.
     */
    var channelDescription: String? by Delegates.observable<String?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x400.inv()
    }
    var channelImportance: Int? by Delegates.observable<Int?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x800.inv()
    }
    var sendWithCommentButtonText: String? by Delegates.observable<String?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x1000.inv()
    }
    var resSendWithCommentButtonIcon: Int? by Delegates.observable<Int?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x2000.inv()
    }
    var commentPrompt: String? by Delegates.observable<String?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x4000.inv()
    }
    /**
     * sendOnClick is position 15, the highest bit used. Setting only enabled and sendOnClick
     * leaves -1 and 0x1.inv() and 0x8000.inv(), which is 0xFFFF7FFE.
     */
    var sendOnClick: Boolean? by Delegates.observable<Boolean?>(null) { _, _, _ ->
        _defaultsBitField0 = _defaultsBitField0 and 0x8000.inv()
    }


    /**
     * Whether the notification is enabled.
     */
    infix fun withEnabled(enabled: Boolean): NotificationConfigurationBuilder {
        this.enabled = enabled
        return this
    }

    /**
     * Drawable to show for notifications.
     */
    infix fun withResIcon(resIcon: Int): NotificationConfigurationBuilder {
        this.resIcon = resIcon
        return this
    }

    /**
     * Title of the notification.
     */
    infix fun withTitle(title: String): NotificationConfigurationBuilder {
        this.title = title
        return this
    }

    /**
     * Text of the notification.
     */
    infix fun withText(text: String): NotificationConfigurationBuilder {
        this.text = text
        return this
    }

    /**
     * Ticker text of the notification.
     */
    infix fun withTickerText(tickerText: String?): NotificationConfigurationBuilder {
        // Passing null still marks tickerText as set, so the configuration receives null instead
        // of its own default.
        this.tickerText = tickerText
        return this
    }

    /**
     * label for the button to send the report
     */
    infix fun withSendButtonText(sendButtonText: String?): NotificationConfigurationBuilder {
        this.sendButtonText = sendButtonText
        return this
    }

    /**
     * drawable to show as send button icon
     */
    infix fun withResSendButtonIcon(resSendButtonIcon: Int): NotificationConfigurationBuilder {
        this.resSendButtonIcon = resSendButtonIcon
        return this
    }

    /**
     * label for the button to discard the report
     */
    infix fun withDiscardButtonText(discardButtonText: String?): NotificationConfigurationBuilder {
        this.discardButtonText = discardButtonText
        return this
    }

    /**
     * drawable to show as discard button icon
     */
    infix fun withResDiscardButtonIcon(resDiscardButtonIcon: Int): NotificationConfigurationBuilder {
        this.resDiscardButtonIcon = resDiscardButtonIcon
        return this
    }

    /**
     * Like the other with functions, this returns the builder so calls can be chained, as in
     * withTitle "t" withText "x" withChannelName "c".
     */
    infix fun withChannelName(channelName: String): NotificationConfigurationBuilder {
        this.channelName = channelName
        return this
    }

    /**
     * An explicit null here clears bit 0x400, so it replaces the configuration's default channel
     * description.
     */
    infix fun withChannelDescription(channelDescription: String?): NotificationConfigurationBuilder {
        this.channelDescription = channelDescription
        return this
    }

    /**
     * An explicit 0 counts as set and is kept. An unset importance also passes 0, but that 0 is
     * only a placeholder that the defaults constructor ignores while bit 0x800 stays set.
     */
    infix fun withChannelImportance(channelImportance: Int): NotificationConfigurationBuilder {
        this.channelImportance = channelImportance
        return this
    }

    infix fun withSendWithCommentButtonText(sendWithCommentButtonText: String?): NotificationConfigurationBuilder {
        this.sendWithCommentButtonText = sendWithCommentButtonText
        return this
    }

    infix fun withResSendWithCommentButtonIcon(resSendWithCommentButtonIcon: Int): NotificationConfigurationBuilder {
        this.resSendWithCommentButtonIcon = resSendWithCommentButtonIcon
        return this
    }

    infix fun withCommentPrompt(commentPrompt: String?): NotificationConfigurationBuilder {
        this.commentPrompt = commentPrompt
        return this
    }

    infix fun withSendOnClick(sendOnClick: Boolean): NotificationConfigurationBuilder {
        this.sendOnClick = sendOnClick
        return this
    }


    /**
     * This method will build the NotificationConfiguration based on the builders current values.
     *
     * @return A NotificationConfiguration with the values you specified.
     */
    fun build(): NotificationConfiguration {
        // title, text and channelName have no defaults and are checked before reflection. A
        // missing one throws IllegalStateException naming that field rather than failing inside
        // the constructor.
        check(title != null) { "title must be assigned." }
        check(text != null) { "text must be assigned." }
        check(channelName != null) { "channelName must be assigned." }
        // Uses the synthetic defaults constructor so unset values take the configuration's defaults
        return NotificationConfiguration::class.java.getConstructor(
            Boolean::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            Boolean::class.java,
            Int::class.java,
            DefaultConstructorMarker::class.java,
        ).newInstance(
            enabled ?: false,
            resIcon ?: 0,
            title,
            text,
            tickerText,
            sendButtonText,
            resSendButtonIcon ?: 0,
            discardButtonText,
            resDiscardButtonIcon ?: 0,
            channelName,
            channelDescription,
            channelImportance ?: 0,
            sendWithCommentButtonText,
            resSendWithCommentButtonIcon ?: 0,
            commentPrompt,
            sendOnClick ?: false,
            _defaultsBitField0,
            null,
        )
    }
}
