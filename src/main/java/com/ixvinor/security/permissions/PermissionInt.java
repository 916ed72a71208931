/*
 * Callbacks for the three outcomes of a permission request.
 */
package com.ixvinor.security.permissions;

public interface PermissionInt {
	void success();
	void failed();
	void moredetails();
}
