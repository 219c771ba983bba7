/*
 * A serializable holder for a server's update data: version code and name, forced-update flag,
 * change notes and download URL.
 */
package com.elnovo.bijie.version;

import java.io.Serializable;

public class UpdateInfoMod  implements Serializable{
	
	private static final long serialVersionUID = 4266962121455936352L;
	
	public String versionCode;
	
	public String versionName;
	
	public boolean ifUpdate;

	public String updateContent;
	
	public String downloadUrl;
}
