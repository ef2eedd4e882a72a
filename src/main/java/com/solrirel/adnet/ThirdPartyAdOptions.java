package com.solrirel.adnet;

public class ThirdPartyAdOptions {

	private String name;
	private float frequency;

	public ThirdPartyAdOptions(String name, float frequency) {
		this.name = name;
		this.frequency = frequency;
	}

	public String getName() {
		return name;
	}

	public float getFrequency() {
		return frequency;
	}

	@Override
	public String toString() {
		return "ThirdPartyAdOptions [name=" + name + ", frequency=" + frequency + "]";
	}
}
