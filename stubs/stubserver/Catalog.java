// Stand-in for the app's own backend, which can't be had: the events, topics and version notes of
// data.json, whose day offsets are turned into dates counted from the day the server loads them.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalog {
	static final String IMG = "http://img.events.example/";
	static final String[] COPIED = { "title", "apptitle", "keywords", "cat", "address", "phone", "price", "islongtime",
			"feel", "feelnum", "detail", "note", "des", "mobileURL", "details" };

	static class Event {
		String id, city;
		LocalDate listed;
		JSONObject json;
	}

	static class Topic {
		String id, city;
		long updated;
		JSONObject src;
	}

	final LocalDate today = LocalDate.now();
	final JSONObject data;
	final Map<String, String> cities = new LinkedHashMap<String, String>();
	final Map<String, Event> events = new LinkedHashMap<String, Event>();
	final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();

	Catalog(File file) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONObject c = data.getJSONObject("cities");
		for (Iterator<String> it = c.keys(); it.hasNext();) {
			String id = it.next();
			cities.put(id, c.getString(id));
		}
		JSONArray a = data.getJSONArray("events");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Event e = new Event();
			e.id = o.getString("id");
			e.city = o.getString("city");
			e.listed = today.plusDays(o.getInt("day"));
			e.json = new JSONObject(o, COPIED).put("id", e.id).put("city", cities.get(e.city));
			e.json.put("price_currency", o.getJSONObject("price").getString("price_currency"));
			JSONArray imgs = new JSONArray().put(IMG + "e/" + e.id + ".png").put(IMG + "e/" + e.id + "-2.png");
			e.json.put("imgs", imgs).put("img", imgs.getString(0));
			e.json.put("startdate", seconds(o.getString("start"))).put("enddate", seconds(o.getString("end")));
			e.json.put("shareURL", "http://m.events.example/share/" + e.id);
			e.json.put("questionURL", "http://m.events.example/question/" + e.id);
			events.put(e.id, e);
		}
		for (Event e : events.values()) {
			JSONArray more = new JSONArray();
			for (Event o : cityEvents(e.city))
				if (o != e && more.length() < 4)
					more.put(new JSONObject(o.json, new String[] { "id", "title", "imgs" }));
			e.json.put("more", more);
		}
		a = data.getJSONArray("topics");
		for (int i = 0; i < a.length(); i++) {
			Topic t = new Topic();
			t.src = a.getJSONObject(i);
			t.id = t.src.getString("id");
			t.city = t.src.getString("city");
			t.updated = today.plusDays(t.src.getInt("day")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			topics.put(t.id, t);
		}
	}

	/** "days HH:mm" counted from today, as unix seconds. */
	String seconds(String dayAndTime) {
		String[] s = dayAndTime.trim().split("\\s+");
		return String.valueOf(today.plusDays(Integer.parseInt(s[0])).atTime(LocalTime.parse(s[1]))
				.atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	List<Event> cityEvents(String city) {
		List<Event> l = new ArrayList<Event>();
		for (Event e : events.values())
			if (e.city.equals(city))
				l.add(e);
		return l;
	}

	/** The city's days listed on or before the date, newest first, whole days until about n events. */
	JSONObject days(String city, String date, int n) throws JSONException {
		LocalDate upto;
		try {
			upto = LocalDate.parse(date);
		} catch (RuntimeException e) {
			return BackendServer.fail("日期格式不正确");
		}
		TreeMap<LocalDate, JSONArray> byDay = new TreeMap<LocalDate, JSONArray>();
		for (Event e : cityEvents(city))
			if (!e.listed.isAfter(upto)) {
				if (!byDay.containsKey(e.listed))
					byDay.put(e.listed, new JSONArray());
				byDay.get(e.listed).put(e.json);
			}
		JSONArray list = new JSONArray();
		int count = 0;
		for (LocalDate d : byDay.descendingKeySet()) {
			if (count >= n)
				break;
			JSONArray day = byDay.get(d);
			list.put(new JSONObject().put("date", d.toString()).put("daytitle", dayTitle(d)).put("events", day));
			count += day.length();
		}
		return list.length() == 0 ? BackendServer.fail("没有相关活动信息") : BackendServer.ok().put("list", list);
	}

	String dayTitle(LocalDate d) {
		if (d.equals(today))
			return "今天";
		if (d.equals(today.minusDays(1)))
			return "昨天";
		return d.format(DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.CHINA));
	}

	/** The entries of a topic: its sub-themes (istheme 1), then its events (istheme 0). */
	JSONArray themeEntries(Topic t) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray themes = t.src.getJSONArray("themes");
		for (int i = 0; i < themes.length(); i++) {
			Topic s = topics.get(themes.getString(i));
			JSONArray ids = s.src.getJSONArray("events");
			long start = Long.MAX_VALUE, end = 0;
			for (int j = 0; j < ids.length(); j++) {
				JSONObject e = events.get(ids.getString(j)).json;
				start = Math.min(start, e.getLong("startdate"));
				end = Math.max(end, e.getLong("enddate"));
			}
			list.put(new JSONObject().put("istheme", 1).put("id", s.id).put("title", s.src.getString("title"))
					.put("img", IMG + "t/" + s.id + ".png").put("startdate", String.valueOf(start))
					.put("enddate", String.valueOf(end)).put("number", String.valueOf(ids.length())).put("ispic", "1"));
		}
		for (Event e : topicEvents(t))
			list.put(new JSONObject(e.json.toString()).put("istheme", 0));
		return list;
	}

	List<Event> topicEvents(Topic t) throws JSONException {
		List<Event> l = new ArrayList<Event>();
		JSONArray ids = t.src.getJSONArray("events");
		for (int i = 0; i < ids.length(); i++)
			l.add(events.get(ids.getString(i)));
		return l;
	}

	/** The city's topics, newest first, and how many were updated after lastdate (unix seconds). */
	JSONArray cityTopics(String city) throws JSONException {
		List<Topic> l = new ArrayList<Topic>();
		for (Topic t : topics.values())
			if (t.city.equals(city))
				l.add(t);
		l.sort((x, y) -> Long.compare(y.updated, x.updated));
		JSONArray list = new JSONArray();
		for (Topic t : l)
			list.put(new JSONObject().put("id", t.id).put("title", t.src.getString("title"))
					.put("img", IMG + "t/" + t.id + ".png").put("keywords", t.src.getString("keywords")));
		return list;
	}

	int topicsAfter(String city, long lastdate) {
		int n = 0;
		for (Topic t : topics.values())
			if (t.city.equals(city) && t.updated > lastdate)
				n++;
		return n;
	}

	/** Events whose title, keywords or address hold one of the words, in the cities (all when none). */
	JSONArray search(String words, String cityIds) {
		List<String> ws = new ArrayList<String>(), cs = new ArrayList<String>();
		for (String w : words.split("[,，\\s]+"))
			if (!w.isEmpty())
				ws.add(w.toLowerCase(Locale.ROOT));
		for (String c : cityIds.split("[,\\s]+"))
			if (!c.isEmpty())
				cs.add(c);
		JSONArray list = new JSONArray();
		for (Event e : events.values()) {
			if (!cs.isEmpty() && !cs.contains(e.city))
				continue;
			String text = (e.json.optString("title") + " " + e.json.optString("keywords") + " "
					+ e.json.optString("address")).toLowerCase(Locale.ROOT);
			boolean hit = ws.isEmpty();
			for (String w : ws)
				hit |= text.contains(w);
			if (hit)
				list.put(e.json);
		}
		return list;
	}

	/** The most used keywords of the events, most used first. */
	String hotKeywords() {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Event e : events.values())
			for (String k : e.json.optString("keywords").split(","))
				if (!k.trim().isEmpty())
					count.put(k.trim(), count.containsKey(k.trim()) ? count.get(k.trim()) + 1 : 1);
		List<String> keys = new ArrayList<String>(count.keySet());
		keys.sort((x, y) -> count.get(y) - count.get(x));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size() && i < 12; i++)
			sb.append(i == 0 ? "" : ",").append(keys.get(i));
		return sb.toString();
	}

	/** The lowest money × discount of an event's listed prices; 0 when free; -1 when no price is set. */
	static double lowest(JSONObject event) throws JSONException {
		JSONObject p = event.getJSONObject("price");
		if (p.getInt("type") == 1)
			return 0;
		if (p.getInt("type") != 0)
			return -1;
		double low = -1;
		JSONArray l = p.getJSONArray("list");
		for (int i = 0; i < l.length(); i++) {
			double m = l.getJSONObject(i).getDouble("money") * l.getJSONObject(i).getDouble("discount");
			if (low < 0 || m < low)
				low = m;
		}
		return low;
	}

	/** Whether the event's lowest listed price is a discounted one. */
	static boolean discounted(JSONObject event) throws JSONException {
		JSONObject p = event.getJSONObject("price");
		if (p.getInt("type") != 0)
			return false;
		JSONArray l = p.getJSONArray("list");
		double low = lowest(event);
		for (int i = 0; i < l.length(); i++) {
			JSONObject o = l.getJSONObject(i);
			if (o.getDouble("discount") < 1 && o.getDouble("money") * o.getDouble("discount") == low)
				return true;
		}
		return false;
	}

	static String plain(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** {"code":1,"data":{must,update,url}} when the version is older than the latest, else code 0. */
	JSONObject version(String v) throws JSONException {
		JSONObject ver = data.getJSONObject("version");
		if (compare(v, ver.getString("latest")) >= 0)
			return new JSONObject().put("code", 0).put("data", new JSONObject());
		return BackendServer.ok().put("data", new JSONObject().put("must", compare(v, ver.getString("minimum")) < 0 ? 1 : 0)
				.put("update", ver.getString("update")).put("url", ver.getString("url")));
	}

	static int compare(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static int part(String[] s, int i) {
		return i < s.length && !s[i].isEmpty() ? Integer.parseInt(s[i]) : 0;
	}
}
