package com.torlanix.module.login

/** How the Facebook glue navigates after a sign-in; bound into the login component, no screen in the build asks for it. */
interface IFbComponentNavigateManager

class NavigateManager : IFbComponentNavigateManager

/** How the login page is opened; bound into the login component, no screen in the build asks for it. */
interface NavigateTypeManager

class NavTypeManager : NavigateTypeManager
