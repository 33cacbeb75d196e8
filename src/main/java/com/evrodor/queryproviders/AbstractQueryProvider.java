package com.evrodor.queryproviders;

public abstract class AbstractQueryProvider  implements IQueryProvider
{
    public boolean IsSynonym(String owner, String synowner, String synname, String realname)
    {
        if (!owner.equalsIgnoreCase(synowner))
            return true;

        if (!synname.equalsIgnoreCase(realname))
            return true;
        
        return false;
    }
}
