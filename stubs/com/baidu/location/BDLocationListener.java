// Stand-in for the Baidu location SDK (no registry serves it): the listener the client reports to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
