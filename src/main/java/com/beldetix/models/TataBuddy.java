/*
 * Holds a buddy's display fields, gender and presence status, copied from an imserver tata_buddy
 * or passed in directly, and compares two buddies field by field. The string fields start as empty
 * strings and status and gender start at 0. The seven-argument constructor leaves gender at 0.
 */
package com.beldetix.models;

import com.evravex.imserver.tata_buddy;

/** \brief Let's make a buddy. */
public class TataBuddy
{
  private String name = "";
  private String remark = "";
  private String alias = "";
  private String lable = "";
  private String protocol = "";
  private String icon = "";

  private int status = 0;
  
  private int gender = 0;
  
  public int getGender() {
	return gender;
}

public void setGender(int gender) {
	this.gender = gender;
}

/**
 * finalize calls delete, whose body is empty, so neither does any cleanup.
 */
protected void finalize() { delete(); }
  public synchronized void delete() { };

  /**
   * Copies every field from the tata_buddy, mapping proto_data to protocol and icon_path to icon.
   */
  public TataBuddy(tata_buddy buddy){
	  this.name=buddy.getName();
	  this.remark=buddy.getRemark();
	  this.alias=buddy.getAlias();
	  this.lable=buddy.getLable();
	  this.protocol=buddy.getProto_data();
	  this.icon=buddy.getIcon_path();
	  this.status=buddy.getStatus();
	  this.gender=buddy.getGender();
  }
  
  public TataBuddy(String aName, String aRemark,String aAlias,String aLable,String aProtocol,String aIcon,int aStatus){
		this.name=aName;this.remark=aRemark;this.alias=aAlias;this.lable=aLable;this.protocol=aProtocol;this.icon=aIcon;this.status=aStatus;
	}
  public  void setName(String value) { name=value; }
  public String getName() { return name; }

  public  void setRemark(String value) { remark=value; }
  public String getRemark() { return remark; }

  public  void setAlias(String value) { alias=value; }
  public String getAlias() { return alias; }

  public  void setLable(String value) { lable=value; }
  public String getLable() { return lable; }

  public  void setIcon(String value) { icon=value; }
  public String getIcon() { return icon; }

  public  void setProto_data(String value) { protocol=value; }
  public String getProto_data() { return protocol; }

  public  void setStatus(int value) { status=value; }
  public int getStatus() { return status; }
  
  /**
   * Checks name, remark, alias, lable, protocol, status and icon in that order. Each empty
   * if-statement lets an equal field fall through to the next check, and its else returns -1 at
   * the first difference. The result is therefore only 0, when all seven match, or -1, and never
   * positive. Gender is not compared, so two buddies that differ only in gender give 0.
   */
  public int compareTo(TataBuddy abuddy){
	  if(name.equals(abuddy.getName()));
	  
	  else
		  return -1;
	  
	  if(remark.equals(abuddy.getRemark()));
	  
	  else
		  return -1;
	  
	  if(alias.equals(abuddy.getAlias()));
	  
	  else
		  return -1;
	  
	  if(lable.equals(abuddy.getLable()));
	  
	  else
		  return -1;
	  
	  if(protocol.equals(abuddy.getProto_data()));
	  
	  else
		  return -1;
	  
	  if(status==abuddy.getStatus());
	  
	  else
		  return -1;
	  
	  if(icon.equals(abuddy.getIcon()));
	  
	  else
		  return -1;
	 
	  return 0;  
	  
  }
}
