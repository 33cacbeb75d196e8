/*
 * Shared base for query providers that supplies the synonym check.
 */
package com.evrodor.queryproviders;

public abstract class AbstractQueryProvider  implements IQueryProvider
{
    /**
     * Case-insensitive: (HR, hr, EMP, Emp) gives false.
     */
    public boolean IsSynonym(String synowner, String realowner, String synname, String realname)
    {
        if (!synowner.equalsIgnoreCase(realowner))
            return true;

        if (!synname.equalsIgnoreCase(realname))
            return true;
        
        return false;
    }
}
