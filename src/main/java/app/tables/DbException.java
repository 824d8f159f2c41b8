/*
 * Wraps a database error built either from a message or from an android SQLException. When an
 * SQLException is held, toString, getMessage and printStackTrace each delegate to it; otherwise
 * they fall back to the superclass.
 */
package app.tables;

import android.database.SQLException;

import com.solvavo.api.db.IKonySQLException;

public class DbException extends IKonySQLException
{
	/**
	 * Leaves sqlError null, so the overrides below use the superclass text and trace.
	 */
	public DbException(String msg)
	{
		super(msg);
	}

	/**
	 * Public and mutable; any non-null value switches the three overrides to delegation.
	 */
	public SQLException sqlError = null;

	/**
	 * Passes no message to the superclass, so text for this case comes from the wrapped error.
	 */
	public DbException(SQLException ex)
	{
		sqlError = ex;
	}

	@Override
	public String toString()
	{
		try
		{
			// The held SQL error takes precedence over the superclass description.
			if (sqlError != null)
				return sqlError.toString();
			String s = super.toString();
			try
			{
				if (getConstant39() * (getConstant39() + getConstant1()) % getConstant2() != getConstant0())
				{
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			if (getConstant39() * (getConstant39() + getConstant1()) % getConstant2() != getConstant0())
			{
			}
			return s;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public String getMessage()
	{
		try
		{
			// Without a wrapped error, the message given to the string constructor is returned.
			if (sqlError == null)
				return super.getMessage();
			int zero = getConstant0();
			int i1 = getConstant1();
			int ans = getConstant39();
			try
			{
				if (ans * (ans + i1) % getConstant2() != zero)
				{
					int i = 1 + getConstant2();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				return sqlError.getMessage();
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public void printStackTrace()
	{
		try
		{
			if (sqlError != null)
			{
				sqlError.printStackTrace();
				// Returning here keeps the superclass trace from also being printed.
				return;
			}
			try
			{
				super.printStackTrace();
			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				int i1 = getConstant39() + getConstant1();
				int i2 = getConstant39() * i1 % getConstant2();
			}
			catch (Exception e)
			{
				throw e;
			}
			if (getConstant39() * (getConstant39() + getConstant1()) % getConstant2() != getConstant0())
			{
				int i = 1 + getConstant2();
			}
			try
			{
				if (getConstant39() * (getConstant39() + getConstant1()) % getConstant2() != getConstant0())
				{
					int i1 = (-65 + 20) * -69;
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public static int getConstant0()
	{
		return 0;
	}

	public static int getConstant1()
	{
		return 1;
	}

	public static int getConstant2()
	{
		return 2;
	}

	public static int getConstant39()
	{
		return 3 * 13;
	}
}
