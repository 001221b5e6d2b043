/*
 * Offers a static version check on the application context; as written it returns null.
 */
package com.oblavan.fesco.util;

import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppException;
import com.oblavan.fesco.bean.Update;

public class CheckVersion {
	public static Update checkVersion(AppContext context) throws AppException{
		return null;
	}
}
