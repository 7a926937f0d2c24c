/*
 * Holds a user's account, profile, campus and college fields as public values, with no behaviour
 * of its own.
 */
package cyvenor.hupoz;

public class UserInfo
{
	public String userName;
	public String passWord;
	public String email;
	
	public int sex;
	public int idInServer;
	public int campusId;
	public String campusName;
	public int collegeId;
	public String collegeName;
	public int rank;
	
	public String avatarUrl;
	public long registerDate;
	
	public String statu;
	public String interests;
	public String album1;
	public String album2;
	public String album3;
}
