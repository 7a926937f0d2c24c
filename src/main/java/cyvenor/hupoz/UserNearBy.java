/*
 * Holds a nearby user's id, name, avatar, sex, campus and college labels, and an x/y point.
 */
package cyvenor.hupoz;

import java.util.HashMap;

public class UserNearBy
{
	public int id;
	public String userName;
	public String avatar_url;
	public int sex;
	public HashMap<String, Double> point = new HashMap<String, Double>();
	
	public String campusString;
	public String collegeString;
	
	/**
	 * Both coordinates start at 0.0, so the "x" and "y" keys are always present.
	 */
	public UserNearBy()
	{
		point.put("x", 0.0);
		point.put("y", 0.0);
	}
}
