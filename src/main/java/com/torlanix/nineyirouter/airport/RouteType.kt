package com.torlanix.nineyirouter.airport

/** How a route's destination opens: an activity started by class name, a fragment hosted by an activity, or nothing known. */
enum class RouteType { ACTIVITY, FRAGMENT, UNKNOWN }
