package com.torlanix.module.shoppingcart.ui.payready

import androidx.fragment.app.Fragment

/**
 * The Taiwan shops' pay-ready page (J36). Until the abstract PayReadyFragment is in the build this is a plain
 * fragment: the cart only forwards activity results to it, and nothing in the cart opens it yet.
 */
class TaiwanPayReadyFragment : Fragment()
