/*
 * Holds one result row, a full domain name and whether the service reported it free; toString
 * returns the name, which Main's row tap uses for the lookup page.
 */
package com.domain.master;

public class adapter {
	private	String domain;
	private	boolean free;
	public adapter(String name,boolean durum){
		this.domain=name;
		this.free=durum;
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
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	
}
