/*
 * Holds one input device's properties in a plain value object that starts with sentinel defaults
 * (-1, "null", "unknown", null arrays). Most setters are protected, so only code in this package
 * or a subclass fills it in; setishcidev is the public exception. setHandlers also derives eventId
 * from the handler names, and getDescriptor and toString format the stored values without changing
 * them.
 */
package com.xj.gamesir.sdk.bluetooth;

import java.util.Arrays;

public class DeviceInfo {
	/**
	 * The -1 defaults on the int fields mark a value that was never set; getDescriptor turns -1
	 * into "ffffffff".
	 */
	private int bus = -1;
	private int vendor = -1;
	private int product = -1;
	private int version = -1;
	private String name = "null";
	private String phys = "null";

	private String deviceType = "unknown";
	private int deviceId = -1;
	private String uniq = "null";

	/**
	 * Stays null until setHandlers runs, and toString then prints "null".
	 */
	private String[] handlers;
	private int eventId = -1;

	private int prop = -1;
	private String ev = "null";

	private String[] keys;
	private int rel = -1;
	private String[] abs = null;

	private int msc = -1;
	private int led = -1;
	
	private boolean ishcidev = false;
	/**
	 * Starts at 1, unlike the other numeric fields.
	 */
	private int num = 1;

	public DeviceInfo() {

	}

	public int getBus() {
		return bus;
	}

	protected void setBus(int bus) {
		this.bus = bus;
	}

	public int getVendor() {
		return vendor;
	}

	protected void setVendor(int vendor) {
		this.vendor = vendor;
	}

	public int getProduct() {
		return product;
	}

	protected void setProduct(int product) {
		this.product = product;
	}

	public int getVersion() {
		return version;
	}

	protected void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getPhys() {
		return phys;
	}

	protected void setPhys(String phys) {
		this.phys = phys;
	}

	public String getDeviceType() {
		return deviceType;
	}

	protected void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceId() {
		return deviceId;
	}

	protected void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getUniq() {
		return uniq;
	}

	protected void setUniq(String uniq) {
		this.uniq = uniq;
	}

	public String[] getHandlers() {
		return handlers;
	}

	/**
	 * Setting the handlers also recomputes eventId, so it must be given a non-null array.
	 */
	protected void setHandlers(String[] handlers) {
		this.handlers = handlers;
		setEventId(this.handlers);
	}

	public int getEventId() {
		return eventId;
	}

	/**
	 * For each entry containing "event", parses everything from index 5 as an integer, so "event3"
	 * gives 3 and the last matching entry wins. A non-numeric suffix throws NumberFormatException,
	 * and eventId stays -1 if nothing matches.
	 */
	protected void setEventId(String[] handlers) {
		for (String str : handlers) {
			if (str.indexOf("event") != -1) {
				eventId = Integer.valueOf(str.substring("event".length()));
			}
		}
	}

	public int getPROP() {
		return prop;
	}

	protected void setPROP(int prop) {
		this.prop = prop;
	}

	public String getEV() {
		return ev;
	}

	protected void setEV(String ev) {
		this.ev = ev;
	}

	public String[] getKEY() {
		return keys;
	}

	protected void setKEY(String[] key) {
		this.keys = key;
	}

	public int getREL() {
		return rel;
	}

	protected void setREL(int rel) {
		this.rel = rel;
	}

	public String[] getABS() {
		return abs;
	}

	protected void setABS(String[] abs) {
		this.abs = abs;
	}

	public int getMSC() {
		return msc;
	}

	protected void setMSC(int msc) {
		this.msc = msc;
	}

	public int getLED() {
		return led;
	}

	protected void setLED(int led) {
		this.led = led;
	}

	/**
	 * Renders vendor and product as hexadecimal without padding, e.g. vendor 1118 and product 736
	 * give "Vendor_45e_Product_2e0".
	 */
	public String getDescriptor() {
		return "Vendor_" + Integer.toHexString(vendor).toLowerCase()
				+ "_Product_" + Integer.toHexString(product).toLowerCase();
	}
	
	public void setishcidev(boolean ishcidev) {
		this.ishcidev = ishcidev;
	}
	
	public boolean getishcidev() {
		return this.ishcidev;
	}

	public int getNum() {
		return num;
	}

	protected void setNum(int num) {
		this.num = num;
	}

	@Override
	public String toString() {
		
		return "DeviceInfo [Bus=" + bus + ", Vendor=" + vendor + ", Product="
				+ product + ", Version=" + version + ", Name=" + name
				+ ", Phys=" + phys + ", DeviceType=" + deviceType
				+ ", DeviceId=" + deviceId + ", Uniq=" + uniq + ", Handlers="
				+ Arrays.toString(handlers) + ", EventId=" + eventId + ", PROP="
				+ prop + ", EV=" + ev + ", KEY=" + Arrays.toString(keys) + ", REL="
				+ rel + ", ABS=" + Arrays.toString(abs) + ", MSC=" + msc + ", LED="
				+ led + ", ishcidev=" + ishcidev + ", Num=" + num + "]";
	}

}
