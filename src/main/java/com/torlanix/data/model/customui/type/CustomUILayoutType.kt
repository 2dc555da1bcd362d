package com.torlanix.data.model.customui.type

/** How a custom UI bar lays out its sections; BottomBarCenterPop raises the middle section's icon. */
enum class CustomUILayoutType { BottomBar, BottomBarCenterPop }
