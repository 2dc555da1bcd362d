package com.torlanix.memberzone

/** The member's password settings (the rules a new password must meet), as the login view model reads them. */
class PasswordSettingRepository
