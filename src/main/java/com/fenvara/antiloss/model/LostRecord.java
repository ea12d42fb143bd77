package com.fenvara.antiloss.model;

/**
 * A row of lost_tb, which has the columns of location_tb.
 */
public class LostRecord extends LocationRecord {
}
