package com.search.gurbani.ui;

public final class BuildConfig {
}
