package com.domain.master;

/**
 * Row model pairing a full domain name with its status; toString returns the name.
 */
public class adapter {
	private	String domain;
	private	boolean stats;
	public adapter(String name,boolean durum){
		this.domain=name;
		this.stats=durum;
	}
	@Override
	public String toString() {
		return domain;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public boolean isStats() {
		return stats;
	}
	public void setStats(boolean stats) {
		this.stats = stats;
	}
	
}
