/*
 * Holds one sale page's catalogue data and passes it between Android components as a Parcelable.
 * Instances come from Gson reading JSON, from the Builder, or from a Parcel. writeToParcel and the
 * Parcel constructor must walk the same thirteen fields in the same order, because a Parcel stores
 * no field names. The Builder sets only the ten private fields, so on built objects
 * priceDisplayType, pairsPrice and pairsPoints stay at null, null and 0.
 */
package com.torlanix.data.model.shoppingcart.buyextra;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.torlanix.core.model.salepage.PriceDisplayType;

import java.math.BigDecimal;

public class SalePage implements Parcelable {

	/**
	 * None of the ten private fields carries SerializedName, so Gson matches JSON keys against
	 * these capitalised names exactly as written.
	 */
	private Integer Id;
	private Integer ShopId;
	private String Title;
	private BigDecimal Price;
	private String SellingStartDateTime;
	private String PicUrl;
	private BigDecimal SuggestPrice;
	private String UpdatedDateTime;
	private String Code;
	private String SalePageKindDef;
	/**
	 * Null when the JSON has no such key, and always null on objects made by the Builder, so
	 * readers must check before use.
	 */
	@Nullable
	@SerializedName("PriceDisplayType")
	public PriceDisplayType priceDisplayType;
	/**
	 * Null when absent from the JSON; readValue in the Parcel constructor also restores null,
	 * because writeValue records a null tag.
	 */
	@Nullable
	@SerializedName("PairsPrice")
	public BigDecimal pairsPrice;

	/**
	 * 配對價抵免的點數
	 */
	@SerializedName("PairsPoints")
	public int pairsPoints;

	/**
	 * Gson can create instances through this no-arg constructor, leaving every field at its
	 * default until JSON values are assigned.
	 */
	private SalePage() {

	}

	/**
	 * Copies only the ten builder fields; the three public fields keep their defaults.
	 */
	private SalePage(Builder builder) {
		Id = builder.Id;
		ShopId = builder.ShopId;
		Title = builder.Title;
		Price = builder.Price;
		SellingStartDateTime = builder.SellingStartDateTime;
		PicUrl = builder.PicUrl;
		SuggestPrice = builder.SuggestPrice;
		UpdatedDateTime = builder.UpdatedDateTime;
		Code = builder.Code;
		SalePageKindDef = builder.SalePageKindDef;
	}

	public Integer getId() {
		return Id;
	}

	public Integer getShopId() {
		return ShopId;
	}

	public String getTitle() {
		return Title;
	}

	public BigDecimal getPrice() {
		return Price;
	}

	public String getSellingStartDateTime() {
		return SellingStartDateTime;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public BigDecimal getSuggestPrice() {
		return SuggestPrice;
	}

	public String getUpdatedDateTime() {
		return UpdatedDateTime;
	}

	public String getCode() {
		return Code;
	}

	public String getSalePageKindDef() {
		return SalePageKindDef;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, including SalePageKindDef before Code,
	 * which is the reverse of their declaration order. Changing the order on only one side would
	 * put each of those strings into the other field.
	 */
	public SalePage(Parcel in) {
		// readValue pairs with writeValue, whose type tag lets a null Integer or BigDecimal
		// survive the round trip where a plain readInt could not.
		this.Id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.ShopId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.Title = in.readString();
		this.Price = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
		this.SellingStartDateTime = in.readString();
		this.PicUrl = in.readString();
		this.SuggestPrice = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
		this.UpdatedDateTime = in.readString();
		this.SalePageKindDef = in.readString();
		this.Code = in.readString();
		// A null enum written by writeSerializable comes back as null here.
		this.priceDisplayType = (PriceDisplayType) in.readSerializable();
		this.pairsPrice = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
		this.pairsPoints = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue( this.Id );
		dest.writeValue( this.ShopId );
		dest.writeString( this.Title );
		dest.writeValue( this.Price );
		dest.writeString( this.SellingStartDateTime );
		dest.writeString( this.PicUrl );
		dest.writeValue( this.SuggestPrice );
		dest.writeString( this.UpdatedDateTime );
		dest.writeString( this.SalePageKindDef );
		dest.writeString( this.Code );
		dest.writeSerializable(this.priceDisplayType);
		dest.writeValue(this.pairsPrice);
		// Read back with readInt(), so written without a type tag
		dest.writeInt(this.pairsPoints);
	}

	/**
	 * Android looks up this static field, which must be named CREATOR, to rebuild a SalePage from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<SalePage> CREATOR = new Parcelable.Creator<SalePage>() {

		@Override
		public SalePage createFromParcel(Parcel source) {
			return new SalePage(source);
		}

		@Override
		public SalePage[] newArray(int size) {
			return new SalePage[size];
		}

	};

	/**
	 * Each setter returns the same Builder, so calls can be chained; build() accepts any subset,
	 * and unset fields stay null.
	 */
	public static final class Builder {
		private Integer Id;
		private Integer ShopId;
		private String Title;
		private BigDecimal Price;
		private String SellingStartDateTime;
		private String PicUrl;
		private BigDecimal SuggestPrice;
		private String UpdatedDateTime;
		private String Code;
		private String SalePageKindDef;

		public Builder() {
		}

		public Builder Id(Integer val) {
			Id = val;
			return this;
		}

		public Builder ShopId(Integer val) {
			ShopId = val;
			return this;
		}

		public Builder Title(String val) {
			Title = val;
			return this;
		}

		public Builder Price(BigDecimal val) {
			Price = val;
			return this;
		}

		public Builder SellingStartDateTime(String val) {
			SellingStartDateTime = val;
			return this;
		}

		public Builder PicUrl(String val) {
			PicUrl = val;
			return this;
		}

		public Builder SuggestPrice(BigDecimal val) {
			SuggestPrice = val;
			return this;
		}

		public Builder UpdatedDateTime(String val) {
			UpdatedDateTime = val;
			return this;
		}

		public Builder Code(String val) {
			Code = val;
			return this;
		}

		public Builder SalePageKindDef(String val) {
			SalePageKindDef = val;
			return this;
		}

		/**
		 * Each call makes a new SalePage from the current values, so one Builder can produce
		 * several instances.
		 */
		public SalePage build() {
			return new SalePage(this);
		}
	}
}
