package com.torlanix.data.model.brand;

/** The logged-in member's points at the brand's point service (ReturnCode API0001 on success). */
public class OuterPoint {
    public String ReturnCode;
    public PointData Data;

    public static class PointData {
        public int Point;
    }
}
