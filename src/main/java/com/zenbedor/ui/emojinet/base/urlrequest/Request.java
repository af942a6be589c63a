/*
 * Holds the paging state that every subclass shares, with the page starting at 1 and the total at
 * PAGE_MAX. A caller builds a URL from the current page, then reports the outcome through
 * setLastRequestState, and stops once hasMorePage is false.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

public class Request {
    public static final int PAGE_MAX = 500;
    public int firstpage = 1;

    protected int iCurPage;
    protected int iTotalPage;
    public String sig;

    public Request() {
        super();
        reset();
    }

    public boolean curIsFirstPage() {
        return iCurPage == firstpage;
    }

    public void reset() {

        iTotalPage = PAGE_MAX;
        iCurPage = 1;
    }

    public void resetfirstpage() {
        // With a total of 500, page 5 becomes the first page. Page 13 or higher, or reaching the
        // total, falls back to firstpage 1 and restarts at page 1.
        if (iCurPage < iTotalPage && iCurPage < 13) {
            firstpage = iCurPage;
        } else {
            firstpage = 1;
            reset();
        }
    }

    /**
     * 是否还有下一页
     */
    public boolean hasMorePage() {
        return iCurPage < iTotalPage;
    }

    /**
     * A zero or negative total is ignored, so the previous limit stays.
     */
    public void setTotalPage(int totalpage) {
        if (totalpage > 0) {
            iTotalPage = totalpage;
        }

    }

    public void setCurPage(int curPage) {
        iCurPage = curPage;
    }

    public int getCurPage() {
        return iCurPage;
    }

    /**
     * A failure leaves the page as it is, so the next URL asks for the same page again.
     */
    public void setLastRequestState(boolean bSuccess) {
        if (bSuccess) {
            iCurPage++;
        }
    }

    public boolean cacheReadAllowed() {
        return true;
    }

    public boolean cacheWriteAllowed() {
        return true;
    }

    public String getNextPageUrl() {
        return null;
    }

}
