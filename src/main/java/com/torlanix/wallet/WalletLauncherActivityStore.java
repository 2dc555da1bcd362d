package com.torlanix.wallet;

import androidx.activity.ComponentActivity;

/** The wallet launcher of an activity; build it as a field so it registers before onStart. */
public class WalletLauncherActivityStore implements WalletLauncherStore {
    private final WalletLauncher launcher;

    public WalletLauncherActivityStore(ComponentActivity activity) {
        launcher = new WalletLauncher(activity, () -> activity);
    }

    @Override
    public WalletLauncher getLauncher() {
        return launcher;
    }
}
