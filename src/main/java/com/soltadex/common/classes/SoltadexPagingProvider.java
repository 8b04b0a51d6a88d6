package com.soltadex.common.classes;

import android.content.Context;

import org.json.JSONObject;

/**
 * Paging state of a data provider (1-based page number, page size and total from the last reply)
 * and the code and message of the last validated reply.
 */
public class SoltadexPagingProvider {

    private int pageNo = 1;
    private int pageLimit = 0;
    private int totalRecords = 0;
    private int responseCode;
    private String errorMessage;

    public SoltadexPagingProvider(Context context) {
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * True until the pages fetched so far cover the total.
     */
    public boolean hasNextPage() {
        return pageNo == 1 || (pageNo - 1) * pageLimit < totalRecords;
    }

    /**
     * Records the page size and total of the page just received and moves on to the next page.
     */
    public void setPagingParams(int limit, int total) {
        pageLimit = limit;
        totalRecords = total;
        pageNo++;
    }

    public void restorePagingSettings() {
        pageNo = 1;
        pageLimit = 0;
        totalRecords = 0;
    }

    /**
     * Stores the reply's code and message; a missing or non-JSON reply counts as 599.
     */
    public boolean validateResponse(JSONObject response) {
        try {
            responseCode = Integer.parseInt(response.getString("code"));
            errorMessage = response.optString("message");
        } catch (Throwable e) {
            responseCode = 599;
            errorMessage = "";
        }
        return responseCode == 200;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
