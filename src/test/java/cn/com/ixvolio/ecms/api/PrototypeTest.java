package cn.com.ixvolio.ecms.api;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.controller.Prompt;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

/**
 * The prototype pages, the in-memory sample list and the create form.
 */
public class PrototypeTest extends WebTestBase {

	@Test
	public void sampleListAndCreateForm() throws Exception {
		mvc.perform(get("/prototype/index")).andExpect(status().isOk()).andExpect(content().string(CoreMatchers.containsString("/prototype/status/all")));
		mvc.perform(get("/prototype/status/all")).andExpect(status().isOk()).andExpect(view().name("prototype/all"));
		mvc.perform(get("/prototype/create")).andExpect(status().isOk()).andExpect(content().string(CoreMatchers.containsString("name=\"description\"")));

		JsonObject page = list(0, 10, 3);
		int total = page.get("recordsTotal").getAsInt();
		assertTrue(total >= 14);
		assertEquals(3, page.get("draw").getAsInt());
		JsonArray rows = page.getAsJsonArray("data");
		assertEquals(10, rows.size());
		assertEquals("name1", rows.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(1, rows.get(0).getAsJsonObject().get("status").getAsInt());
		assertEquals(0, rows.get(1).getAsJsonObject().get("status").getAsInt());

		String name = unique("proto");
		MvcResult created = mvc.perform(post("/prototype/create").param("name", name).param("description", "d1").param("status", "0"))
				.andExpect(redirectedUrl("/prototype/status/1")).andReturn();
		assertEquals("添加成功", ((Prompt) created.getFlashMap().get("messenger")).getMessage());

		// the last page is cut at the end of the list; the new row comes last, numbered by its index
		page = list(total - 2, 10, 4);
		assertEquals(total + 1, page.get("recordsTotal").getAsInt());
		rows = page.getAsJsonArray("data");
		assertEquals(3, rows.size());
		JsonObject row = rows.get(2).getAsJsonObject();
		assertEquals(name, row.get("name").getAsString());
		assertEquals("d1", row.get("description").getAsString());
		assertEquals(1, row.get("status").getAsInt());
		assertEquals("demo", row.get("createBy").getAsString());
		assertEquals(total, row.get("ID").getAsInt());
	}

	private JsonObject list(int start, int length, int draw) throws Exception {
		String json = mvc.perform(post("/prototype/status/all").param("start", "" + start).param("length", "" + length).param("draw", "" + draw))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JsonParser.parseString(json).getAsJsonObject();
	}
}
