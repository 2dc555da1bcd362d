package com.torlanix.data.model.brand;

/** The shop's O2O brand header: the member point service and the two custom link groups. */
public class CustomizeBrandData {
    public OuterUserPoint OuterUserPoint;
    public CustomLinkGroup VipMemberCustomLinkGroup01;
    public CustomLinkGroup VipMemberCustomLinkGroup02;

    /** Where the member's points are read (OuterPoint); null when the brand has none. */
    public static class OuterUserPoint {
        public String Url;
    }

    public static class CustomLinkGroup {
        public String DisplayText;
        public String Url;
    }
}
