/*
 * Names four possible install sources as plain enum constants without behaviour.
 */
package com.veltelin;

public enum InstallSource {
    PACKAGE,
    CLOUD,
    SDCARD,
    MAIN_MEMORY;
}
