package cn.com.ixvolio.ecms.web.datatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request a DataTables table sends in server-side mode. Spring binds the posted names onto
 * it: draw, start, length, search[value] and search[regex] into search, order[0][column] and
 * order[0][dir] into order. totalCount is set by the query that serves the page.
 */
public class DataTableCriterias {

	public enum SearchCriterias {
		value, regex
	}

	private int draw;
	private int start;
	private int length;
	private Map<SearchCriterias, String> search = new HashMap<SearchCriterias, String>();
	private List<Map<String, String>> order = new ArrayList<Map<String, String>>();
	private int totalCount;

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Map<SearchCriterias, String> getSearch() {
		return search;
	}

	public List<Map<String, String>> getOrder() {
		return order;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
