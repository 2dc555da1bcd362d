package com.torlanix.reward.giftdetail

/** A row of the gift list: the activity header or a gift. */
interface GiftRewardPointItem
