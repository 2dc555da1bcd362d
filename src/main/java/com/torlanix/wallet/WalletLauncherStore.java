package com.torlanix.wallet;

/** Owns the {@link WalletLauncher} of one activity or fragment. */
public interface WalletLauncherStore {
    WalletLauncher getLauncher();
}
