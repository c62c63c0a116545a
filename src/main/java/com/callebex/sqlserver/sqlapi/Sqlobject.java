/*
 * Empty abstract base that the statement and condition classes extend; it carries no state or
 * behavior.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description: SQL对象类，各类SQL语句对象的基类
 *
 */
public abstract class Sqlobject
{
    public Sqlobject()
    {
    }
}
