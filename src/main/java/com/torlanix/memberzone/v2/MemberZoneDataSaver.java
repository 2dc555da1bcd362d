/*
 * Caches member-zone data on the device. Each model object is turned into JSON with the shared
 * Gson instance and stored as a string under its own key in one private SharedPreferences file.
 * Getters parse that string back into the requested class. A few flags are stored as plain
 * booleans instead, and a member card bitmap is kept as a PNG file in a private app directory.
 * hasRequiredData checks that five keys are present, and clearAll wipes both the preferences and
 * the image; the class holds no fields, so all state lives in those two places.
 */
package com.torlanix.memberzone.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.torlanix.TorlaNixApp;
import com.torlanix.core.common.json.GsonKt;
import com.torlanix.data.model.memberzone.CrmMemberTierData;
import com.torlanix.data.model.memberzone.CrmShopMemberCard;
import com.torlanix.data.model.memberzone.FullCostGift;
import com.torlanix.data.model.memberzone.MemberzoneSettingListReturnCode;
import com.torlanix.data.model.memberzone.PresentStatus;
import com.torlanix.data.model.memberzone.ShippingStatus;
import com.torlanix.data.model.memberzone.StoreCreditAccountData;
import com.torlanix.data.model.memberzone.TotalBalancePointData;
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettings;
import com.torlanix.data.model.memberzone.VipMemberDataRoot;
import com.torlanix.data.model.memberzone.VipMemberDisplayLink;
import com.torlanix.data.model.promotion.discount.PromotionDiscount;
import com.torlanix.memberzone.v3.data.OpenCardV2StatusWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * Instances carry no state of their own, so any two instances read and write the same preferences
 * file and image file.
 */
public class MemberZoneDataSaver {

	/**
	 * This is the name of the preferences file, not an entry in it; every other KEY_ constant
	 * names an entry inside this file.
	 */
	private static final String KEY_PREFERENCES = "com.torlanix.memberzone.v2.memberzonedatasaver.memberzonedata";
	private static final String KEY_VIP_MEMBER_DATA_ROOT = "com.torlanix.memberzone.v2.memberzonedatasaver.vipmemberdataroot";
	private static final String KEY_SHIPPING_STATUS = "com.torlanix.memberzone.v2.memberzonedatasaver.shippingstatus";
	private static final String KEY_CRM_MEMBER_TIER_DATA =
			"com.torlanix.memberzone.v2.memberzonedatasaver.crmmembertierdata";
	private static final String KEY_VIP_MEMBER_DISPLAY_LINK =
			"com.torlanix.memberzone.v2.memberzonedatasaver.vipmemberdisplaylink";
	private static final String KEY_FULL_COST_GIFT = "com.torlanix.memberzone.v2.memberzonedatasaver.fullcostgift";
	private static final String KEY_CRM_SHOP_MEMBER_CARD =
			"com.torlanix.memberzone.v2.memberzonedatasaver.crmshopmembercard";
	private static final String KEY_CRM_MEMBER_PROMOTION =
			"com.torlanix.memberzone.v2.memberzonedatasaver.crmmemberpromotion";
	private static final String KEY_BIRTHDAY_PRESENT_STATUS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.birthdaypresentstatus";
	private static final String KEY_OPEN_CARD_PRESENT_STATUS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.opencardpresentstatus";
	private static final String KEY_OPEN_FLOW_CHECK_MEMBER_INFO =
			"com.torlanix.memberzone.v2.memberzonedatasaver.openflowcheckmemberinfo";
	private static final String KEY_NON_VIP_OPEN_CARD_PRESENT_STATUS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.nonvipopencardpresentstatus";
	private static final String KEY_MEMBER_COLLECTION_IDS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.membercollectionids";
	private static final String KEY_MEMBER_STORE_CREDIT_ACCOUNT_DATA =
			"com.torlanix.memberzone.v2.memberzonedatasaver.storecreditaccountdata";
	private static final String KEY_VIP_MEMBER_DISPLAY_SETTINGS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.vipmemberdisplaysettings";
	private static final String KEY_MEMBERZONE_SETTINGS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.memberzonesettings";
	private static final String KEY_TOTAL_BALANCE_POINT =
			"com.torlanix.memberzone.v2.memberzonedatasaver.totalbalancepoint";
	private static final String KEY_OPEN_CARD_V2_PRESENT_STATUS =
			"com.torlanix.memberzone.v2.memberzonedatasaver.opencardv2presentstatus";
	private static final String KEY_IS_PASSWORD_ENTRY_ENABLE =
			"com.torlanix.memberzone.v2.memberzonedatasaver.isPasswordEntryEnable";
	private static final String KEY_IS_SET_PASSWORD =
			"com.torlanix.memberzone.v2.memberzonedatasaver.isSetPassword";
	private static final String KEY_IS_ENABLE_CHANGE_PASSWORD =
			"com.torlanix.memberzone.v2.memberzonedatasaver.isEnableChangePassword";

	/**
	 * The file is looked up through the application context on each call; Android hands back the
	 * same instance per file name within a process, so a write made through one call is seen by
	 * reads through another.
	 */
	public final SharedPreferences getPreferences() {
		return TorlaNixApp.getAppContext().getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * apply() updates the in-memory map at once and writes to disk in the background, so a
	 * getString right after sees the new value. A null value removes the key instead of storing
	 * it.
	 */
	public final void saveString(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * A key that was never saved, or was removed, yields null here. Every getter that parses JSON
	 * depends on this.
	 */
	public final String getString(String key) {
		if (getPreferences().contains(key)) {
			return getPreferences().getString(key, null);
		} else {
			return null;
		}
	}

	/**
	 * A null string short-circuits to null, so an absent key gives a null model. Text that is not
	 * valid JSON for clazz makes Gson throw, and the exception reaches the getter's caller
	 * uncaught.
	 */
	public final <T> T fromJson(String string, Class<T> clazz) {
		return string != null ? GsonKt.getGson().fromJson(string, clazz) : null;
	}

	/**
	 * Every save method below follows this pattern. Passing null makes Gson produce the text
	 * "null", so the key still exists: hasRequiredData counts it, and the matching getter parses
	 * it back to null.
	 */
	public void saveShippingStatus(ShippingStatus shippingStatus) {
		saveString(KEY_SHIPPING_STATUS, GsonKt.getGson().toJson(shippingStatus));
	}

	public void saveVipMemberDataRoot(VipMemberDataRoot root) {
		saveString(KEY_VIP_MEMBER_DATA_ROOT, GsonKt.getGson().toJson(root));
	}

	public void saveCrmMemberTierData(CrmMemberTierData data) {
		saveString(KEY_CRM_MEMBER_TIER_DATA, GsonKt.getGson().toJson(data));
	}

	public void saveVipMemberDisplayLink(VipMemberDisplayLink link) {
		saveString(KEY_VIP_MEMBER_DISPLAY_LINK, GsonKt.getGson().toJson(link));
	}

	public void saveFullCostGift(FullCostGift fullCostGift) {
		saveString(KEY_FULL_COST_GIFT, GsonKt.getGson().toJson(fullCostGift));
	}

	public void saveCrmShopMemberCard(CrmShopMemberCard crmShopMemberCard) {
		saveString(KEY_CRM_SHOP_MEMBER_CARD, GsonKt.getGson().toJson(crmShopMemberCard));
	}

	/**
	 * The promotion is stored under a CRM-named key but typed as the general PromotionDiscount
	 * model; getCrmMemberPromotion reads it back as the same class.
	 */
	public void saveCrmMemberPromotion(PromotionDiscount crmMemberPromotion) {
		saveString(KEY_CRM_MEMBER_PROMOTION, GsonKt.getGson().toJson(crmMemberPromotion));
	}

	public void saveBirthdayPresentStatus(PresentStatus status) {
		saveString(KEY_BIRTHDAY_PRESENT_STATUS, GsonKt.getGson().toJson(status));
	}

	public void saveOpenCardPresentStatus(PresentStatus status) {
		saveString(KEY_OPEN_CARD_PRESENT_STATUS, GsonKt.getGson().toJson(status));
	}

	public void saveNonVipOpenCardPresentStatus(PresentStatus status) {
		saveString(KEY_NON_VIP_OPEN_CARD_PRESENT_STATUS, GsonKt.getGson().toJson(status));
	}

	/**
	 * Stored as a native boolean rather than JSON; isOpenFlowCheckMemberInfo reads it back.
	 */
	public void setOpenFlowCheckMemberInfo(boolean check) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(KEY_OPEN_FLOW_CHECK_MEMBER_INFO, check);
		editor.apply();
	}

	/**
	 * The list becomes a JSON array, e.g. ids "a" and "b" are stored as ["a","b"], and
	 * getMemberCollectionIds rebuilds it with a TypeToken.
	 */
	public void saveMemberCollectionIds(List<String> ids) {
		saveString(KEY_MEMBER_COLLECTION_IDS, GsonKt.getGson().toJson(ids));
	}

	public void saveStoreCreditAccountData(StoreCreditAccountData data) {
		saveString(KEY_MEMBER_STORE_CREDIT_ACCOUNT_DATA, GsonKt.getGson().toJson(data));
	}

	public void saveVipMemberDisplaySettings(VIPMemberDisplaySettings settings) {
		saveString(KEY_VIP_MEMBER_DISPLAY_SETTINGS, GsonKt.getGson().toJson(settings));
	}

	public void saveMemberzoneSettings(MemberzoneSettingListReturnCode settings) {
		saveString(KEY_MEMBERZONE_SETTINGS, GsonKt.getGson().toJson(settings));
	}

	public void saveTotalBalancePoint(TotalBalancePointData data) {
		saveString(KEY_TOTAL_BALANCE_POINT, GsonKt.getGson().toJson(data));
	}

	public void saveOpenCardV2PresentStatus(OpenCardV2StatusWrapper status) {
		saveString(KEY_OPEN_CARD_V2_PRESENT_STATUS, GsonKt.getGson().toJson(status));
	}

	/**
	 * This flag and the two after it are native booleans whose getters fall back to false when the
	 * key was never written.
	 */
	public void setPasswordEntryEnable(boolean enable) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(KEY_IS_PASSWORD_ENTRY_ENABLE, enable);
		editor.apply();
	}

	public void setSetPassword(boolean set) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(KEY_IS_SET_PASSWORD, set);
		editor.apply();
	}

	public void setEnableChangePassword(boolean enable) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean(KEY_IS_ENABLE_CHANGE_PASSWORD, enable);
		editor.apply();
	}

	/**
	 * Returns null when nothing has been saved, and also when null was saved, because both
	 * "absent" and "null" parse to null.
	 */
	public ShippingStatus getShippingStatus() {
		return fromJson(getString(KEY_SHIPPING_STATUS), ShippingStatus.class);
	}

	public VipMemberDataRoot getVipMemberDataRoot() {
		return fromJson(getString(KEY_VIP_MEMBER_DATA_ROOT), VipMemberDataRoot.class);
	}

	public CrmMemberTierData getCrmMemberTierData() {
		return fromJson(getString(KEY_CRM_MEMBER_TIER_DATA), CrmMemberTierData.class);
	}

	public VipMemberDisplayLink getVipMemberDisplayLink() {
		return fromJson(getString(KEY_VIP_MEMBER_DISPLAY_LINK), VipMemberDisplayLink.class);
	}

	public FullCostGift getFullCostGift() {
		return fromJson(getString(KEY_FULL_COST_GIFT), FullCostGift.class);
	}

	public PromotionDiscount getCrmMemberPromotion() {
		return fromJson(getString(KEY_CRM_MEMBER_PROMOTION), PromotionDiscount.class);
	}

	public CrmShopMemberCard getCrmShopMemberCard() {
		return fromJson(getString(KEY_CRM_SHOP_MEMBER_CARD), CrmShopMemberCard.class);
	}

	public PresentStatus getBirthdayPresentStatus() {
		return fromJson(getString(KEY_BIRTHDAY_PRESENT_STATUS), PresentStatus.class);
	}

	public PresentStatus getOpenCardPresentStatus() {
		return fromJson(getString(KEY_OPEN_CARD_PRESENT_STATUS), PresentStatus.class);
	}

	/**
	 * Both branches give false for a missing key; when the key exists, the stored value is
	 * returned.
	 */
	public boolean isOpenFlowCheckMemberInfo() {
		if (getPreferences().contains(KEY_OPEN_FLOW_CHECK_MEMBER_INFO)) {
			return getPreferences().getBoolean(KEY_OPEN_FLOW_CHECK_MEMBER_INFO, false);
		}
		return false;
	}

	public PresentStatus getNonVipOpenCardPresentStatus() {
		return fromJson(getString(KEY_NON_VIP_OPEN_CARD_PRESENT_STATUS), PresentStatus.class);
	}

	@NonNull
	public List<String> getMemberCollectionIds() {
		// The parsed list is whatever Gson builds from the stored array, so its order matches the
		// list that was saved.
		String string = getString(KEY_MEMBER_COLLECTION_IDS);
		if (string != null) {
			// The TypeToken keeps the generic element type, which a plain class literal cannot
			// express for List<String>.
			Type listType = new TypeToken<List<String>>() {}.getType();
			return GsonKt.getGson().fromJson(string, listType);
		} else {
			// With nothing stored, callers get an immutable empty list, so they must not add to
			// it.
			return Collections.emptyList();
		}
	}

	public StoreCreditAccountData getStoreCreditAccountData() {
		return fromJson(getString(KEY_MEMBER_STORE_CREDIT_ACCOUNT_DATA), StoreCreditAccountData.class);
	}

	@Nullable
	public VIPMemberDisplaySettings getVipMemberDisplaySettings() {
		return fromJson(getString(KEY_VIP_MEMBER_DISPLAY_SETTINGS), VIPMemberDisplaySettings.class);
	}

	public MemberzoneSettingListReturnCode getMemberzoneSettings() {
		return fromJson(getString(KEY_MEMBERZONE_SETTINGS), MemberzoneSettingListReturnCode.class);
	}

	public TotalBalancePointData getTotalBalancePoint() {
		return fromJson(getString(KEY_TOTAL_BALANCE_POINT), TotalBalancePointData.class);
	}

	public OpenCardV2StatusWrapper getOpenCardV2PresentStatus() {
		return fromJson(getString(KEY_OPEN_CARD_V2_PRESENT_STATUS), OpenCardV2StatusWrapper.class);
	}

	/**
	 * The contains check means the default of true is never returned: a present key yields its
	 * stored value, and an absent one yields false. The two flag getters below work the same way.
	 */
	public boolean isPasswordEntryEnable() {
		if (getPreferences().contains(KEY_IS_PASSWORD_ENTRY_ENABLE)) {
			return getPreferences().getBoolean(KEY_IS_PASSWORD_ENTRY_ENABLE, true);
		}
		return false;
	}

	public boolean isSetPassword() {
		if (getPreferences().contains(KEY_IS_SET_PASSWORD)) {
			return getPreferences().getBoolean(KEY_IS_SET_PASSWORD, true);
		}
		return false;
	}

	public boolean isEnableChangePassword() {
		if (getPreferences().contains(KEY_IS_ENABLE_CHANGE_PASSWORD)) {
			return getPreferences().getBoolean(KEY_IS_ENABLE_CHANGE_PASSWORD, true);
		}
		return false;
	}

	/**
	 * Only these five keys are checked; gifts, promotions, present statuses, store credit, balance
	 * and settings may be missing without affecting the result. For example, if all five were
	 * saved except shipping status, this returns false.
	 */
	public boolean hasRequiredData() {
		SharedPreferences preferences = getPreferences();
		boolean hasVipMemberData = preferences.contains(KEY_VIP_MEMBER_DATA_ROOT);
		boolean hasCrmMemberTierData = preferences.contains(KEY_CRM_MEMBER_TIER_DATA);
		boolean hasVIPMemberDisplayLink = preferences.contains(KEY_VIP_MEMBER_DISPLAY_LINK);
		boolean hasShippingStatus = preferences.contains(KEY_SHIPPING_STATUS);
		boolean hasVIPMemberDisplaySettings = preferences.contains(KEY_VIP_MEMBER_DISPLAY_SETTINGS);

		return hasVipMemberData && hasCrmMemberTierData && hasVIPMemberDisplayLink && hasShippingStatus
				&& hasVIPMemberDisplaySettings;
	}

	/**
	 * The file is overwritten on each call. PNG is lossless, so the quality value 100 has no
	 * effect on the output.
	 */
	public void saveMemberCardImage(Bitmap bitmap) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(getMemberCardImageFile());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so the file handle is released even when compress
			// throws. fout stays null only when opening the file failed.
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This removes every entry in the preferences file, both JSON strings and booleans, then
	 * deletes the card image. The return value of delete is ignored, so a missing image file is
	 * not an error.
	 */
	public void clearAll() {
		getPreferences().edit().clear().apply();
		getMemberCardImageFile().delete();
	}

	/**
	 * getDir creates the private directory if it does not exist, so this always returns a path
	 * inside it. Save, load and clear all share this one path.
	 */
	public final File getMemberCardImageFile() {
		File directory = TorlaNixApp.getAppContext().getDir("imageDir", Context.MODE_PRIVATE);
		return new File(directory, "membercard.png");
	}

	public Bitmap getMemberCardImage() {
		// try-with-resources closes the stream whether decoding succeeds or not.
		try (FileInputStream fin = new FileInputStream(getMemberCardImageFile())) {
			// decodeStream returns null when the bytes cannot be decoded as an image, so a corrupt
			// file gives null just like a missing one.
			return BitmapFactory.decodeStream(fin);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
