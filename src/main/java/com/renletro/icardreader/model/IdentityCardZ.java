package com.renletro.icardreader.model;

public class IdentityCardZ {
	public String idType; // "I" 外国人永久居留证, "J" 港澳通行证, 其他为通用证件
	public String name, sex, ethnicity, birth, address, cardNo, authority, period;
	public String englishName, nationality, chineseName, authorityCode, issuanceDate, expiryDate;
	public String PassNu, PassCardNo;
	public byte[] avatar;
}
