// Stand-in for the Baidu location SDK (no registry serves it): a location with its address.
package com.baidu.location;

public class BDLocation {
	private final Address address;
	private final String locationDescribe;

	BDLocation(Address address, String locationDescribe) {
		this.address = address;
		this.locationDescribe = locationDescribe;
	}

	public Address getAddress() {
		return address;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
