/*
 * Holds the values JsonTools.parseJson reads from a JSON object, plus a list of Pn entries. String
 * getters turn unset or empty values into "", and the list is created on first use, so callers
 * never get null from any getter.
 */
package org.dalletra.sipphone.tools;

import java.util.ArrayList;

public class Agent {
	
	private String agentid;
	private String urlprefix;
	private String eff_time;
	private String adid;
	private String exp_time;
	/**
	 * Stays null until getPn or addPn first creates it.
	 */
	private ArrayList<Pn> pn;
	
	public String getAgentid() {
		if(agentid == null || agentid.length() <= 0) {
			return "";
		}
		return agentid;
	}
	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}
	public String getUrlprefix() {
		if(urlprefix == null || urlprefix.length() <=0) {
			return "";
		}
		return urlprefix;
	}
	public void setUrlprefix(String urlprefix) {
		this.urlprefix = urlprefix;
	}
	public String getEff_time() {
		if(eff_time == null || eff_time.length() <= 0) {
			return "";
		}
		return eff_time;
	}
	public void setEff_time(String eff_time) {
		this.eff_time = eff_time;
	}
	public String getAdid() {
		if(adid == null || adid.length() <= 0) {
			return "";
		}
		return adid;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public String getExp_time() {
		if(exp_time == null || exp_time.length() <= 0) {
			return "";
		}
		return exp_time;
	}
	public void setExp_time(String exp_time) {
		this.exp_time = exp_time;
	}
	public ArrayList<Pn> getPn() {
		if(pn == null) {
			pn = new ArrayList<Pn>();
		}
		return pn;
	}

	/**
	 * Appends in call order, so parseJson keeps the order of the JSON array.
	 */
	public void addPn(Pn pn) {
		if(this.pn == null) {
			this.pn = new ArrayList<Pn>();
		}
		this.pn.add(pn);
	}
	
}
