/*
 * Plain bean of device facts. fastjson names each JSON member after its getter, so renaming a
 * getter changes the key that the server and the game read, for example os.
 */
package org.egret.hdw.dto;

/**
 * The device facts sent to the init server and to the game, as fastjson serialises them.
 */
public class HdwEquipmentInfo {
	private String os;
	private String osVersion;
	private String equipmentModel;
	private String equipmentBrand;
	private String cpuType;
	/**
	 * Held as text, so it is sent in whatever format the code that fills it uses.
	 */
	private String ram;
	/**
	 * Serialised under the key netWorkType, capital W included.
	 */
	private String netWorkType;
	/**
	 * fastjson leaves out String members while they are null, but unset dimensions are written as
	 * 0.
	 */
	private int screenWidth;
	private int screenHeight;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getEquipmentModel() {
		return equipmentModel;
	}

	public void setEquipmentModel(String equipmentModel) {
		this.equipmentModel = equipmentModel;
	}

	public String getEquipmentBrand() {
		return equipmentBrand;
	}

	public void setEquipmentBrand(String equipmentBrand) {
		this.equipmentBrand = equipmentBrand;
	}

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public String getRam() {
		return ram;
	}

	public void setRam(String ram) {
		this.ram = ram;
	}

	public String getNetWorkType() {
		return netWorkType;
	}

	public void setNetWorkType(String netWorkType) {
		this.netWorkType = netWorkType;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
