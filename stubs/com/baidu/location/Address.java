// Stand-in for the Baidu location SDK (no registry serves it): the address parts of a location.
package com.baidu.location;

public class Address {
	public String address;
	public String country;
	public String province;
	public String city;
	public String cityCode;
	public String district;
	public String street;
	public String streetNumber;
}
