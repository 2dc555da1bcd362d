package com.torlanix;

import android.app.Application;

public class TorlaNixApp extends Application {
}
