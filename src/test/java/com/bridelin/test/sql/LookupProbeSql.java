package com.bridelin.test.sql;

/** A generic SQL class that no database maps, found by the generic lookup. */
public class LookupProbeSql
	{
	}
