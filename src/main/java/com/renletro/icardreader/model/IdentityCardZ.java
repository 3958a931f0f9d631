package com.renletro.icardreader.model;

public class IdentityCardZ {
	public String idType, name, sex, ethnicity, birth, address, cardNo, authority, period;
	public String englishName, nationality, chineseName, authorityCode, issuanceDate, expiryDate;
	public String PassNu, PassCardNo;
	public byte[] avatar;
}
