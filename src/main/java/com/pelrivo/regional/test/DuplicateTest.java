package com.pelrivo.regional.test;

import java.util.Arrays;

public class DuplicateTest
{
	public static void main(String args[])
	{
		String str1 = "red";
		String str2 = "yellow";
		String str3 = "green";
		String str4 = "blue";
		String str5 = "red";
		String str6 = "green";
		String str7 = "green";
		String str8 = "white";
		String str9 = "black";
		String str10 = "green";

		String allStrs[] = { str1, str2, str3, str4, str5, str6, str7, str8,
				str9, str10 };

		String[] uniqueStrs = getUniqueElements(allStrs);
		System.out.printf("unique = %s%n", Arrays.toString(uniqueStrs));

		int[] indices = getDuplicateIndices(uniqueStrs, allStrs);
		System.out.println("results:");
		for (int j = 0; j < indices.length; j++)
			System.out.printf("%6s occurs %d times%n", uniqueStrs[j],
					indices[j]);
	}

	private static String[] getUniqueElements(String allStrs[])
	{
		String temp[] = new String[allStrs.length];
		int count = 0;

		for (int j = 0; j < allStrs.length; j++)
		{
			if (isUnique(allStrs[j], temp))
				temp[count++] = allStrs[j];
		}

		String res[] = new String[count];
		System.arraycopy(temp, 0, res, 0, count);
		return res;
	}

	private static boolean isUnique(String s, String array[])
	{
		for (int j = 0; j < array.length; j++)
			if (array[j] != null && s.equals(array[j]))
				return false;

		return true;
	}

	private static int[] getDuplicateIndices(String targetStrs[],
			String allStrs[])
	{
		int indices[] = new int[targetStrs.length];

		for (int j = 0; j < targetStrs.length; j++)
		{
			for (int k = 0; k < allStrs.length; k++)
			{
				if (targetStrs[j].equals(allStrs[k]))
					++indices[j];
			}
		}

		return indices;
	}
}
