package com.torlanix.wallet;

import androidx.fragment.app.Fragment;

/** The wallet launcher of a fragment; build it as a field so it registers before onStart. */
public class WalletFragmentLauncherStore implements WalletLauncherStore {
    private final WalletLauncher launcher;

    public WalletFragmentLauncherStore(Fragment fragment) {
        launcher = new WalletLauncher(fragment, fragment::getContext);
    }

    @Override
    public WalletLauncher getLauncher() {
        return launcher;
    }
}
