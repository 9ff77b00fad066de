// Backend stand-in for tests: users, contacts, search and messages. Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes backend.Backend [port]
package backend;

import backend.Backend.Msg;
import backend.Backend.Req;
import backend.Backend.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.rel;

final class Users {
	private Users() {
	}

	static final Map<String, Integer> FEED_TYPES = Map.of("race", 1, "comment", 4, "like", 5, "follow", 7);

	static Map<String, Object> brief(Backend b, User u) {
		if (u == null) return m();
		String avatar = b.picUrl(u.avatar, "o");
		return m("id", u.id, "userid", u.id, "username", u.username, "nickname", u.nickname, "realname", u.realname,
				"description", u.description, "gender", u.gender, "class", u.level, "stnum", u.stnum,
				"avatarurl", avatar, "avatarurl_id", u.avatar, "avatarurl_middle", u.avatar == 0 ? avatar : b.picUrl(u.avatar, "m"),
				"avatarurl_thumbnail", u.avatar == 0 ? avatar : b.picUrl(u.avatar, "t"));
	}

	static Map<String, Object> full(Backend b, User u) {
		Map<String, Object> r = ok();
		r.putAll(brief(b, u));
		r.remove("userid");
		r.putAll(m("mobile", u.mobile, "agefield_id", u.agefieldId, "agefield_string", u.agefieldString, "age", u.age,
				"hometown", u.hometown, "hobbies", u.hobbies, "frequent_location", u.location, "frequent_camera", u.camera,
				"is_irregularity", u.irregular, "role_type", u.roleType, "resume", u.resume, "create_date", u.created,
				"update_date", u.updated, "userdevel_id", 1, "score_point", 0, "price", 0, "platform_from", u.extId == null ? 0 : 1,
				"title_rgb_value", "", "rctoken", u.rctoken));
		r.putAll(limits(b));
		return r;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> limits(Backend b) {
		return (Map<String, Object>) b.config.get("limits");
	}

	static int limit(Backend b, String key) {
		return ((Number) limits(b).get(key)).intValue();
	}

	static User byLogin(Backend b, String name) {
		for (User u : b.users.values())
			if (name.equals(u.username) || name.equals(u.mobile) || name.equals(u.stnum)) return u;
		return null;
	}

	static boolean friends(Backend b, int x, int y) {
		return b.rels.contains(rel("follow", x, y)) && b.rels.contains(rel("follow", y, x));
	}

	static List<Map<String, Object>> briefs(Backend b, List<Integer> ids) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (int id : ids) if (b.users.containsKey(id)) l.add(brief(b, b.users.get(id)));
		return l;
	}

	static void register(Backend b) {
		b.routes.put("/inc/user/login", r -> {
			User u = byLogin(b, r.s("username"));
			if (u == null || !u.password.equalsIgnoreCase(r.s("password"))) return fail("用户名或密码错误");
			if (u.rctoken.isEmpty()) u.rctoken = "rc" + u.id + "_" + b.code();
			return full(b, u);
		});
		b.routes.put("/inc/user/register", r -> {
			String mobile = r.s("mobile"), name = r.s("username").isEmpty() ? mobile : r.s("username");
			if (name.isEmpty() || r.s("password").isEmpty()) return fail("请填写手机号和密码");
			if (byLogin(b, name) != null || (!mobile.isEmpty() && byLogin(b, mobile) != null)) return fail("该用户已注册");
			User u = b.users.get(b.addUser(name, mobile, "", name));
			u.password = r.s("password").toLowerCase();
			return full(b, u);
		});
		b.routes.put("/inc/user/exists", r -> ok("isexists", byLogin(b, r.s("mobile")) == null || r.s("mobile").isEmpty() ? 0 : 1));
		b.routes.put("/inc/sms/getverificationcode", r -> {
			if (r.s("mobile").isEmpty()) return fail("请填写手机号");
			String[] c = {b.code().substring(2), Backend.md5(r.s("mobile") + b.code())};
			b.sms.put(r.s("mobile"), c);
			return ok("verificationcode", c[0], "authkey", c[1]);
		});
		b.routes.put("/inc/user/updatepassword", r -> {
			String[] c = b.sms.get(r.s("mobile"));
			User u = byLogin(b, r.s("mobile"));
			if (c == null || !c[1].equals(r.s("authkey"))) return fail("验证码已失效");
			if (u == null) return fail("该手机号未注册");
			if (r.s("password").isEmpty()) return fail("请填写密码");
			b.sms.remove(r.s("mobile"));
			u.password = r.s("password").toLowerCase();
			u.updated = Backend.now();
			return full(b, u);
		});
		b.routes.put("/inc/user/update", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			if (r.p.containsKey("mobile") && !r.s("mobile").isEmpty() && !r.s("mobile").equals(u.mobile)) {
				if (byLogin(b, r.s("mobile")) != null) return fail("该手机号已被使用");
				u.mobile = r.s("mobile");
			}
			if (r.p.containsKey("nickname")) u.nickname = r.s("nickname");
			if (r.p.containsKey("realname")) u.realname = r.s("realname");
			if (r.p.containsKey("description")) u.description = r.s("description");
			if (r.p.containsKey("gender")) u.gender = r.i("gender");
			if (r.p.containsKey("agefield_id")) u.agefieldId = r.i("agefield_id");
			if (r.p.containsKey("agefield_string")) u.agefieldString = r.s("agefield_string");
			if (r.p.containsKey("age")) u.age = r.i("age");
			if (r.p.containsKey("hometown")) u.hometown = r.s("hometown");
			if (r.p.containsKey("frequent_location")) u.location = r.s("frequent_location");
			if (r.p.containsKey("frequent_camera")) u.camera = r.s("frequent_camera");
			if (r.p.containsKey("hobbies")) u.hobbies = r.s("hobbies");
			if (r.p.containsKey("is_irregularity")) u.irregular = r.i("is_irregularity");
			if (b.pictures.containsKey(r.i("avatarurlid"))) u.avatar = r.i("avatarurlid");
			u.updated = Backend.now();
			Map<String, Object> reply = full(b, u);
			reply.put("message", "修改成功");
			return reply;
		});
		b.routes.put("/inc/user/info", r -> {
			User u = b.users.get(r.i("objuserid"));
			if (u == null) return fail("用户不存在");
			Map<String, Object> reply = full(b, u);
			reply.remove("mobile");
			reply.remove("rctoken");
			int me = r.me == null ? 0 : r.me.id;
			reply.put("ismyfriend", friends(b, me, u.id) ? 1 : 0);
			reply.put("ismyidol", b.rels.contains(rel("follow", me, u.id)) ? 1 : 0);
			reply.put("ismyfan", b.rels.contains(rel("follow", u.id, me)) ? 1 : 0);
			List<Map<String, Object>> albums = new ArrayList<>();
			for (Backend.Album a : b.albums.values())
				if (a.creator == u.id && a.isRace == 0 && Albums.visible(b, a, me)) albums.add(Albums.album(b, a, me));
			Collections.reverse(albums);
			reply.put("albumlist", albums);
			return reply;
		});
		b.routes.put("/inc/user/newrctoken", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			u.rctoken = "rc" + u.id + "_" + b.code();
			return ok("rctoken", u.rctoken);
		});
		b.routes.put("/inc/user/agefield", r -> ok("agefield", b.config.get("agefield")));
		b.routes.put("/inc/user/cameratype", r -> ok("cameratype", b.config.get("cameratype")));
		b.routes.put("/mm/interface/user/authlogin.php", r -> new Backend.Dual(thirdParty(b, r.s("username"), r.s("nickname"), r.i("sex"))));
		b.routes.put("/inc/user/loginfromthirdpart", r -> thirdParty(b, r.s("username"), r.s("nickname"), r.i("gender")));

		b.routes.put("/inc/contact/friends", r -> contacts(b, r, "friends"));
		b.routes.put("/inc/contact/idols", r -> contacts(b, r, "idols"));
		b.routes.put("/inc/contact/fans", r -> contacts(b, r, "fans"));
		b.routes.put("/inc/contact/follow", r -> {
			User u = b.auth(r), to = b.users.get(r.i("touserid"));
			if (u == null || to == null || to == u) return fail("操作失败");
			if (b.rels.add(rel("follow", u.id, to.id))) b.event("follow", u.id, to.id, 0, 0, "");
			return ok();
		});
		b.routes.put("/inc/contact/unfollow", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			b.rels.remove(rel("follow", u.id, r.i("touserid")));
			return ok();
		});
		b.routes.put("/inc/contact/breakup", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			b.rels.remove(rel("follow", u.id, r.i("touserid")));
			b.rels.remove(rel("follow", r.i("touserid"), u.id));
			return ok();
		});
		b.routes.put("/inc/contact/applyforcontact", r -> {
			User u = b.auth(r), to = b.users.get(r.i("touserid"));
			if (u == null || to == null || to == u) return fail("操作失败");
			if (friends(b, u.id, to.id)) return fail("你们已经是好友了");
			b.addContactRequest(u.id, to.id, r.s("msg"));
			return ok();
		});
		b.routes.put("/inc/contact/agreetocontact", r -> {
			User u = b.auth(r);
			int from = r.i("touserid");
			if (u == null) return fail("请先登录");
			if (!b.rels.remove(rel("contact", from, u.id))) return fail("没有该好友申请");
			b.rels.add(rel("follow", from, u.id));
			b.rels.add(rel("follow", u.id, from));
			b.event("friend", u.id, from, 0, 0, "");
			return ok();
		});
		b.routes.put("/inc/contact/refuseapply", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			if (!b.rels.remove(rel("contact", r.i("touserid"), u.id))) return fail("没有该好友申请");
			b.event("refuse", u.id, r.i("touserid"), 0, 0, r.s("reason"));
			return ok();
		});

		b.routes.put("/inc/search/user", r -> r.p.containsKey("objtype") || r.p.containsKey("circle") ? Albums.legacySearch(b, r) : search(b, r));
		b.routes.put("/inc/search/userbymobileorstnum", r -> search(b, r));
		b.routes.put("/inc/search/userbycondition", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (User u : b.users.values()) {
				if (!r.s("gender").isEmpty() && r.i("gender") != 0 && u.gender != r.i("gender")) continue;
				if (!r.s("frequent_camera").trim().isEmpty() && !u.camera.contains(r.s("frequent_camera").trim())) continue;
				if (!r.s("frequent_location").trim().isEmpty() && !u.location.contains(r.s("frequent_location").trim())) continue;
				if (!r.s("agefield_string").trim().isEmpty() && !u.agefieldString.trim().equals(r.s("agefield_string").trim())) continue;
				l.add(brief(b, u));
			}
			return ok("list", page(l, r));
		});
		b.routes.put("/mm/interface/search/hotword.php", r -> {
			List<?> words = (List<?>) b.config.get("hotwords");
			int n = r.i("count") > 0 ? Math.min(r.i("count"), words.size()) : words.size();
			return new Backend.Xml(m("Result", m("ResultCode", 0, "Hotwords", m("Word", new ArrayList<>(words.subList(0, n))))));
		});

		b.routes.put("/inc/message/messages", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			List<Integer> idols = b.seconds("follow", u.id);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Msg msg : b.msgs.values())
				if (FEED_TYPES.containsKey(msg.kind) && idols.contains(msg.from) && msg.from != u.id) l.add(0, feedItem(b, msg));
			return ok("list", page(l, r));
		});
		b.routes.put("/inc/message/info", r -> {
			Msg msg = b.msgs.get(r.i("msgid"));
			if (msg == null) return ok("create_time", "", "msgextras", m());
			Map<String, Object> reply = ok();
			reply.putAll(feedItem(b, msg));
			return reply;
		});
		b.routes.put("/mm/interface/msg/get.php", r -> {
			User u = b.auth(r);
			if (u == null) return new Backend.Xml(m("Result", m("ResultCode", 1)));
			List<Map<String, Object>> l = new ArrayList<>();
			// Each message is handed out once, by the first poll after it was made.
			for (Msg msg : b.messages(u.id)) if (actionOf(msg) >= 0 && !msg.fetched) {
				msg.fetched = true;
				l.add(legacyMsg(b, msg));
			}
			return new Backend.Xml(m("Result", m("ResultCode", 0, "ListCount", l.size(), "Msg", l)));
		});
		// Updates, each handed out once: photos others add to albums the caller follows or
		// belongs to (action 0), comments others add to photos the caller collected or commented on (action 1).
		b.routes.put("/mm/interface/msg/update.php", r -> {
			User u = b.auth(r);
			if (u == null) return new Backend.Xml(m("Result", m("ResultCode", 1)));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Backend.Photo p : b.photos.values())
				if (p.creator != u.id && (b.has("follower", p.album, u.id) || b.has("member", p.album, u.id))
						&& b.rels.add(rel("updated", u.id, p.id))) l.add(update(b, 0, p.id, p.created, p.creator, u.id, p, p.name));
			for (Backend.Comment c : b.comments.values()) {
				Backend.Photo p = b.photos.get(c.photo);
				boolean followed = b.has("collect", p.id, u.id) || b.comments(p.id).stream().anyMatch(o -> o.creator == u.id);
				if (c.creator != u.id && p.creator != u.id && followed && b.rels.add(rel("updated", u.id, c.id)))
					l.add(update(b, 1, c.id, c.created, c.creator, u.id, p, c.text));
			}
			return new Backend.Xml(m("Result", m("ResultCode", 0, "ListCount", l.size(), "Msg", l)));
		});
	}

	static Map<String, Object> update(Backend b, int action, int id, String created, int from, int to, Backend.Photo p, String info) {
		Backend.Album a = b.albums.get(p.album);
		return m("MsgId", id, "CreateTime", created, "MsgType", 2, "MsgAction", action, "MsgObjectType", action == 0 ? 1 : 2,
				"MsgObjectId", action == 0 ? p.album : p.id, "MsgInfo", info, "FromUser", legacyUser(b, from),
				"ToUser", legacyUser(b, to), "Board", m("BoardId", p.album, "BoardName", a == null ? "" : a.name));
	}

	/** The legacy MsgAction of an event (apply 2, follow 4, like 6, comment 8, album agree 10 / refuse 11, friend request 14); -1 for none. */
	static int actionOf(Msg msg) {
		switch (msg.kind) {
			case "apply": return 2;
			case "follow": return 4;
			case "like": return 6;
			case "comment": return 8;
			case "agree": return 10;
			case "refuse": return msg.album != 0 ? 11 : -1;
			case "contact": return 14;
			default: return -1;
		}
	}

	static Map<String, Object> legacyUser(Backend b, int id) {
		User u = b.users.get(id);
		return u == null ? m("UserId", id) : m("UserId", u.id, "UserName", u.username, "Nickname", u.nickname, "UserPic", b.picUrl(u.avatar, "t"));
	}

	static Map<String, Object> legacyMsg(Backend b, Msg msg) {
		int action = actionOf(msg);
		Map<String, Object> m = m("MsgId", msg.id, "CreateTime", msg.created, "MsgType", action == 2 || action == 14 ? 1 : 2,
				"MsgAction", action, "MsgObjectType", msg.photo != 0 ? 2 : msg.album != 0 ? 1 : 0,
				"MsgObjectId", msg.photo != 0 ? msg.photo : msg.album != 0 ? msg.album : msg.from, "MsgInfo", msg.text,
				"FromUser", legacyUser(b, msg.from), "ToUser", legacyUser(b, msg.to));
		Backend.Album a = b.albums.get(msg.album);
		if (a != null) m.put("Board", m("BoardId", a.id, "BoardName", a.name));
		Backend.Photo p = b.photos.get(msg.photo);
		if (p != null) m.put("Pin", m("PinId", p.id, "BoardId", p.album, "PinMedia", b.picUrl(p.picture, "o"), "PinInfo", p.description,
				"LikedCount", b.seconds("like", p.id).size(), "Comment", m("CommentInfo", msg.text)));
		return m;
	}


	static Map<String, Object> thirdParty(Backend b, String ext, String nickname, int gender) {
		if (ext.isEmpty()) return fail("auth failed");
		User u = null;
		for (User x : b.users.values()) if (ext.equals(x.extId)) u = x;
		if (u == null) {
			u = b.users.get(b.addUser("ext_" + ext, "", b.code(), nickname));
			u.extId = ext;
			u.gender = gender;
		}
		if (u.rctoken.isEmpty()) u.rctoken = "rc" + u.id + "_" + b.code();
		return full(b, u);
	}

	static Map<String, Object> contacts(Backend b, Req r, String kind) {
		User u = b.auth(r);
		if (u == null) return fail("请先登录");
		List<Integer> ids = new ArrayList<>();
		List<Integer> idols = b.seconds("follow", u.id), fans = b.firsts("follow", u.id);
		for (int id : kind.equals("fans") ? fans : idols)
			if (kind.equals("friends") == (idols.contains(id) && fans.contains(id))) ids.add(id);
		return ok("contacts", briefs(b, ids));
	}

	static Map<String, Object> search(Backend b, Req r) {
		String k = r.s("keyword").trim();
		List<Map<String, Object>> l = new ArrayList<>();
		boolean exact = r.me == null;
		for (User u : b.users.values()) {
			if (r.me == u) continue;
			boolean hit = k.isEmpty() ? !exact : exact ? k.equals(u.mobile) || k.equals(u.stnum) || k.equals(u.username)
					: u.nickname.contains(k) || u.username.contains(k) || k.equals(u.stnum);
			if (hit) l.add(brief(b, u));
		}
		if (exact && l.isEmpty()) return fail("没有找到该用户");
		return ok("list", page(l, r));
	}

	static Map<String, Object> feedItem(Backend b, Msg msg) {
		Map<String, Object> extras = m("fromuser", brief(b, b.users.get(msg.from)));
		if (msg.to != 0) extras.put("touser", brief(b, b.users.get(msg.to)));
		Backend.Photo p = b.photos.get(msg.photo);
		if (p != null) extras.put("picinfo", m("id", p.id, "pictureurl", b.picUrl(p.picture, "o"), "pictureurl_thumbnail", b.picUrl(p.picture, "t")));
		Backend.Album a = b.albums.get(msg.album);
		if (a != null) {
			extras.put("albuminfo", m("albumid", a.id, "id", a.id, "name", a.name));
			if (msg.kind.equals("race")) {
				List<Map<String, Object>> pics = new ArrayList<>();
				for (Backend.Photo x : b.photos(a.id))
					if (x.creator == msg.from) pics.add(m("id", x.id, "rank", x.rank, "pictureurl", b.picUrl(x.picture, "o"),
							"pictureurl_thumbnail", b.picUrl(x.picture, "t")));
				extras.put("picinfos", pics);
			}
		}
		return m("id", msg.id, "create_time", msg.created, "msgtype", FEED_TYPES.getOrDefault(msg.kind, 0), "msgkind", msg.kind,
				"text", msg.text, "msgextras", extras);
	}
}
