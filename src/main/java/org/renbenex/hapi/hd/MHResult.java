/*
 * Carries one page of query results, together with the paging figures and the query id needed to
 * ask for further pages. It is a plain holder filled by setters, and no check ties the figures to
 * one another or to the list size.
 */
package org.renbenex.hapi.hd;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a health data query, as MHQuery.handleReadResponse reads it. The query id is needed
 * to fetch the other pages with {@link MHQuery#query(String, int)}.
 */
public class MHResult {

	// Starts empty, so a result with nothing set still gives an empty list.
	private List<MHHealthData> dataList = new ArrayList<MHHealthData>();
	private int pageNumber;
	private int perPage;
	private int pages;
	private int offset;
	private int limit;
	private int total;
	private String queryId;

	public List<MHHealthData> getDataList() {
		return dataList;
	}

	/**
	 * The list is stored as given. A null passed here replaces the empty starting list, so
	 * getDataList can then return null.
	 */
	public void setDataList(List<MHHealthData> dataList) {
		this.dataList = dataList;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPerPage() {
		return perPage;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
}
