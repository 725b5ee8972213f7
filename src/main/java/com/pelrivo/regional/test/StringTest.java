package com.pelrivo.regional.test;

public class StringTest
{
	public static void main(String[] args)
	{
		String s = "Hello";
		s = "Hi";
		System.out.println("s = " + s);
	}
}
