// Backend stand-in for tests: albums, memberships, races, series and rankings. Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes backend.Backend [port]
package backend;

import backend.Backend.Album;
import backend.Backend.Photo;
import backend.Backend.Req;
import backend.Backend.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.rel;

final class Albums {
	private Albums() {
	}

	static boolean visible(Backend b, Album a, int me) {
		return a.isPrivate != 1 || a.creator == me || b.rels.contains(rel("member", a.id, me));
	}

	static boolean ended(Album a) {
		return !a.raceDeadline.isEmpty() && a.raceDeadline.compareTo(Backend.now()) < 0;
	}

	static int coverPicture(Backend b, Album a) {
		if (b.pictures.containsKey(a.cover)) return a.cover;
		if (!a.coverUrl.isEmpty()) return 0;
		int pic = 0;
		for (Photo p : b.photos.values()) if (p.album == a.id) pic = p.picture;
		return pic;
	}

	static int memberCount(Backend b, Album a) {
		return a.isRace == 0 ? b.seconds("member", a.id).size() + 1 : b.seconds("entrant", a.id).size();
	}

	static int peopleLimit(Backend b, Album a) {
		return a.peopleLimit > 0 ? a.peopleLimit : Users.limit(b, "album_people_limit");
	}

	static Map<String, Object> album(Backend b, Album a, int me) {
		Map<String, Object> creator = Users.brief(b, b.users.get(a.creator));
		int pic = coverPicture(b, a);
		String cover = pic == 0 ? a.coverUrl : b.picUrl(pic, "o"), thumb = pic == 0 ? a.coverUrl : b.picUrl(pic, "t");
		return m("id", a.id, "name", a.name, "description", a.description, "createuser_id", a.creator,
				"createuser_info", creator, "createuserinfo", creator, "coverurl_id", pic, "coverurl", cover,
				"coverurl_thumbnail", thumb, "coverurl_middle", pic == 0 ? a.coverUrl : b.picUrl(pic, "m"),
				"is_private", a.isPrivate, "is_race", a.isRace, "people_limit", peopleLimit(b, a),
				"membercount", memberCount(b, a), "visit_count", a.visits, "is_obselete", a.obsolete,
				"is_obselecte", a.obsolete, "is_system", a.isSystem, "visible", 1, "sponsor", a.sponsor,
				"submit_starttime", a.submitStart, "submit_deadline", a.submitDeadline, "race_starttime", a.raceStart,
				"race_deadline", a.raceDeadline, "create_time", a.created, "update_time", a.updated,
				"isfollowed", b.rels.contains(rel("follower", a.id, me)) ? 1 : 0);
	}

	static List<Map<String, Object>> albums(Backend b, int me, Predicate<Album> keep) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Album a : b.albums.values()) if (keep.test(a)) l.add(0, album(b, a, me));
		return l;
	}

	/** The album, when the caller owns it; null otherwise. */
	static Album owned(Backend b, User u, Req r) {
		Album a = b.albums.get(r.i("albumid"));
		return u == null || a == null || a.creator != u.id ? null : a;
	}

	static int pictureOfUrl(Backend b, String url) {
		String[] f = url.substring(url.lastIndexOf('/') + 1).split("_");
		try {
			return f.length >= 4 && b.pictures.containsKey(Integer.parseInt(f[2])) ? Integer.parseInt(f[2]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<Integer> ids(Object json) {
		List<Integer> l = new ArrayList<>();
		if (json instanceof List) for (Object o : (List<?>) json) {
			try {
				if (o != null) l.add(Integer.parseInt(o.toString().trim()));
			} catch (NumberFormatException e) {
				// not a user id
			}
		}
		return l;
	}

	static void delete(Backend b, Album a) {
		for (Photo p : b.photos(a.id)) Photos.delete(b, p);
		for (String kind : new String[] {"member", "follower", "applicant", "refused", "entrant"}) b.dropRels(kind, a.id);
		b.albums.remove(a.id);
	}

	static Map<String, Object> ranking(Backend b, Req r, Comparator<Photo> order, Predicate<Photo> ranked) {
		Album a = b.albums.get(r.i("albumid"));
		if (a == null) return fail("相册不存在");
		int me = r.me == null ? 0 : r.me.id;
		List<Photo> all = b.photos(a.id);
		List<Photo> sorted = new ArrayList<>();
		for (Photo p : all) if (ranked.test(p)) sorted.add(p);
		sorted.sort(order);
		List<Map<String, Object>> list = new ArrayList<>(), mine = new ArrayList<>();
		for (Photo p : page(sorted, r)) list.add(Photos.photo(b, p, me));
		for (Photo p : all) if (p.creator == me) mine.add(Photos.photo(b, p, me));
		return ok("membercount", memberCount(b, a), "list", list, "myphotolist", mine);
	}

	static void register(Backend b) {
		b.routes.put("/inc/album/info", r -> {
			Album a = b.albums.get(r.i("albumid"));
			int me = r.me == null ? 0 : r.me.id;
			if (a == null) return fail("相册不存在");
			if (!visible(b, a, me)) return fail("这是私密相册");
			a.visits++;
			Map<String, Object> reply = ok();
			reply.putAll(album(b, a, me));
			reply.put("userlist", m("createuser", Users.brief(b, b.users.get(a.creator)), "users", Users.briefs(b, b.seconds("member", a.id))));
			List<Map<String, Object>> photos = new ArrayList<>();
			for (Photo p : b.photos(a.id)) photos.add(0, Photos.photo(b, p, me));
			reply.put("photolist", page(photos, r));
			return reply;
		});
		b.routes.put("/inc/album/generate", r -> create(b, r, r.i("is_race") == 1 ? 1 : 0));
		b.routes.put("/inc/album/generate_weisai", r -> create(b, r, 2));
		b.routes.put("/inc/album/update", r -> {
			Album a = owned(b, b.auth(r), r);
			if (a == null) return fail("只有相册创建者可以修改");
			if (r.p.containsKey("name") && !r.s("name").trim().isEmpty()) a.name = r.s("name");
			if (r.p.containsKey("description")) a.description = r.s("description");
			if (b.pictures.containsKey(r.i("coverid"))) a.cover = r.i("coverid");
			if (r.p.containsKey("is_private")) a.isPrivate = r.i("is_private");
			if (r.p.containsKey("people_limit") && r.i("people_limit") > 0) a.peopleLimit = r.i("people_limit");
			a.updated = Backend.now();
			return ok();
		});
		b.routes.put("/inc/album/delete", r -> {
			Album a = owned(b, b.auth(r), r);
			if (a == null) return fail("只有相册创建者可以删除");
			delete(b, a);
			return ok();
		});
		b.routes.put("/inc/album/follow", r -> {
			User u = b.auth(r);
			Album a = b.albums.get(r.i("albumid"));
			if (u == null || a == null) return fail("操作失败");
			if (a.creator == u.id) return fail("不能关注自己的相册");
			b.rels.add(rel("follower", a.id, u.id));
			return ok();
		});
		b.routes.put("/inc/album/unfollow", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			b.rels.remove(rel("follower", r.i("albumid"), u.id));
			return ok();
		});
		b.routes.put("/inc/album/setalbumcover", r -> {
			Album a = owned(b, b.auth(r), r);
			if (a == null) return fail("只有相册创建者可以设置封面");
			Photo p = b.photos.get(r.i("coverurlid"));
			int pic = p != null ? p.picture : r.i("coverurlid");
			if (!b.pictures.containsKey(pic)) return fail("图片不存在");
			a.cover = pic;
			a.coverUrl = "";
			return ok();
		});
		b.routes.put("/inc/albumuser/myalbumswithjoined", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			return ok("list", albums(b, u.id, a -> a.creator == u.id || b.rels.contains(rel("member", a.id, u.id))
					|| b.rels.contains(rel("entrant", a.id, u.id))));
		});
		b.routes.put("/inc/albumuser/useralbums", r -> {
			int me = r.me == null ? 0 : r.me.id, obj = r.i("objuserid");
			return ok("list", page(albums(b, me, a -> a.isRace == 0 && visible(b, a, me)
					&& (a.creator == obj || b.rels.contains(rel("member", a.id, obj)))), r));
		});
		b.routes.put("/inc/albumseries/info", r -> ok("list", page(albums(b, 0, a -> a.series == r.i("seriesid") && a.series != 0
				&& a.isPrivate != 1), r)));
		b.routes.put("/inc/albumseries/labels", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object o : (List<?>) b.config.get("labels")) {
				Map<String, Object> label = m();
				label.putAll(Backend.<Map<String, Object>>cast(o));
				int id = ((Number) label.get("id")).intValue();
				label.put("albumlist", albums(b, 0, a -> a.series == id && a.isPrivate != 1));
				l.add(label);
			}
			return ok("list", l);
		});

		b.routes.put("/inc/albumuser/applyfor", r -> {
			User u = b.auth(r);
			Album a = b.albums.get(r.i("albumid"));
			if (u == null || a == null) return fail("操作失败");
			if (a.creator == u.id || b.rels.contains(rel("member", a.id, u.id))) return fail("你已经是相册成员");
			b.rels.remove(rel("refused", a.id, u.id));
			if (b.rels.add(rel("applicant", a.id, u.id))) b.event("apply", u.id, a.creator, a.id, 0, "");
			return ok();
		});
		b.routes.put("/inc/albumuser/agreeto", r -> {
			Album a = owned(b, b.auth(r), r);
			int obj = r.i("objuserid");
			if (a == null) return fail("只有相册创建者可以审批");
			if (!b.rels.contains(rel("applicant", a.id, obj))) return fail("没有该申请");
			if (memberCount(b, a) >= peopleLimit(b, a)) return fail("相册人数已满");
			b.rels.remove(rel("applicant", a.id, obj));
			b.rels.add(rel("member", a.id, obj));
			b.event("agree", a.creator, obj, a.id, 0, "");
			return ok();
		});
		b.routes.put("/inc/albumuser/refuse", r -> {
			Album a = owned(b, b.auth(r), r);
			int obj = r.i("objuserid");
			if (a == null) return fail("只有相册创建者可以审批");
			if (!b.rels.remove(rel("applicant", a.id, obj))) return fail("没有该申请");
			b.rels.add(rel("refused", a.id, obj));
			b.relText.put(rel("refused", a.id, obj), r.s("reason"));
			b.event("refuse", a.creator, obj, a.id, 0, r.s("reason"));
			return ok();
		});
		b.routes.put("/inc/albumuser/quit", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			b.rels.remove(rel("member", r.i("albumid"), u.id));
			b.rels.remove(rel("entrant", r.i("albumid"), u.id));
			return ok();
		});
		b.routes.put("/inc/albumuser/multipull", r -> {
			User u = b.auth(r);
			Album a = b.albums.get(r.i("albumid"));
			if (u == null || a == null || (a.creator != u.id && !b.rels.contains(rel("member", a.id, u.id)))) return fail("操作失败");
			List<Integer> add = new ArrayList<>();
			for (int id : ids(Backend.parseJson(r.s("objuserids"))))
				if (b.users.containsKey(id) && id != a.creator && !b.rels.contains(rel("member", a.id, id)) && !add.contains(id)) add.add(id);
			if (memberCount(b, a) + add.size() > peopleLimit(b, a)) return fail("相册人数已达上限");
			for (int id : add) {
				b.rels.add(rel("member", a.id, id));
				b.rels.remove(rel("applicant", a.id, id));
			}
			return ok();
		});
		b.routes.put("/inc/albumuser/multidismiss", r -> {
			Album a = owned(b, b.auth(r), r);
			if (a == null) return fail("只有相册创建者可以移除成员");
			for (int id : ids(Backend.parseJson(r.s("objuserids")))) b.rels.remove(rel("member", a.id, id));
			return ok();
		});
		b.routes.put("/inc/albumuser/userlist", r -> {
			if (!r.p.containsKey("boardid")) {
				Album a = b.albums.get(r.i("albumid"));
				if (a == null) return fail("相册不存在");
				return ok("createuser", List.of(Users.brief(b, b.users.get(a.creator))), "users", Users.briefs(b, b.seconds("member", a.id)));
			}
			Album a = b.albums.get(r.i("boardid"));
			if (a == null) return new Backend.Dual(m("Result", m("ResultCode", 1, "Reason", "no such board")));
			List<Map<String, Object>> joint = new ArrayList<>();
			for (int id : b.seconds(a.isRace == 0 ? "member" : "entrant", a.id)) if (id != a.creator) joint.add(legacyUser(b, b.users.get(id)));
			List<Map<String, Object>> shown = Backend.page1(joint, r);
			Object users = shown.size() == 1 ? shown.get(0) : shown;
			return new Backend.Dual(m("Result", m("ResultCode", 0, "JointerCount", joint.size() + 1,
					"Owner", legacyUser(b, b.users.get(a.creator)), "JointList", m("User", users))));
		});
		b.routes.put("/inc/albumuser/myrcgroup", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			return ok("list", albums(b, u.id, a -> a.creator == u.id || b.rels.contains(rel("member", a.id, u.id))
					|| b.rels.contains(rel("entrant", a.id, u.id))));
		});

		b.routes.put("/inc/albumuser/join", r -> {
			User u = b.auth(r);
			Album a = b.albums.get(r.i("albumid"));
			if (u == null || a == null || a.isRace == 0) return fail("比赛不存在");
			if (!a.submitDeadline.isEmpty() && a.submitDeadline.compareTo(Backend.now()) < 0) return fail("比赛已截止投稿");
			Object infos = Backend.parseJson(r.s("photoinfos"));
			if (infos instanceof List) for (Object o : (List<?>) infos) {
				Map<String, Object> info = Backend.cast(o);
				int pic = ids(List.of(String.valueOf(info.get("pictureurl_id")))).stream().findFirst().orElse(0);
				if (!b.pictures.containsKey(pic)) continue;
				boolean exists = false;
				for (Photo p : b.photos(a.id)) exists |= p.creator == u.id && p.picture == pic;
				if (exists) continue;
				if (Photos.count(b, a.id, u.id) >= Users.limit(b, "race_photos_limit")) return fail("参赛照片已达上限");
				Photo p = b.newPhoto(a.id, u.id, pic, str(info.get("name")));
				p.description = str(info.get("description"));
				p.original = ids(List.of(str(info.get("is_original")))).stream().findFirst().orElse(0);
				p.focal = str(info.get("focal_length"));
				p.shutter = str(info.get("shutter"));
				p.aperture = str(info.get("aperture"));
				p.iso = str(info.get("iso"));
				p.camera = str(info.get("camera"));
			}
			Photos.enter(b, a, u.id);
			return ok();
		});
		b.routes.put("/inc/albumuser/myracealbums", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			return ok("list", albums(b, u.id, a -> a.isRace == 1 && (a.creator == u.id || b.rels.contains(rel("entrant", a.id, u.id)))));
		});
		b.routes.put("/inc/album/userrace", r -> {
			int me = r.me == null ? 0 : r.me.id, obj = r.i("objuserid");
			return ok("list", albums(b, me, a -> a.isRace == 1 && b.rels.contains(rel("entrant", a.id, obj))));
		});
		b.routes.put("/inc/album/userphotos", r -> {
			int me = r.me == null ? 0 : r.me.id, obj = r.i("objuserid");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Photo p : b.photos(r.i("albumid"))) if (p.creator == obj) l.add(0, Photos.photo(b, p, me));
			return ok("list", page(l, r));
		});
		b.routes.put("/inc/app/picked_races", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : albums(b, r.me == null ? 0 : r.me.id, a -> a.isRace == 1 && !ended(a) && a.isPrivate != 1))
				l.add(m("albuminfo", a));
			return ok("races", l);
		});
		b.routes.put("/inc/app/pre_races", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Album a : b.albums.values()) {
				int pic = coverPicture(b, a);
				if (a.isRace != 1 || ended(a) || a.isPrivate == 1 || (pic == 0 && a.coverUrl.isEmpty())) continue;
				String url = pic == 0 ? a.coverUrl : b.picUrl(pic, "o"), thumb = pic == 0 ? a.coverUrl : b.picUrl(pic, "t");
				l.add(0, m("albumid", a.id, "id", a.id, "name", a.name, "adimageurl", url, "adimageurl_thumbnail", thumb,
						"promoteimageurl", url, "promoteimageurl_thumbnail", thumb));
			}
			return ok("races", l);
		});
		b.routes.put("/inc/app/past_races", r -> ok("races", page(albums(b, r.me == null ? 0 : r.me.id,
				a -> a.isRace == 1 && ended(a) && a.isPrivate != 1), r)));
		b.routes.put("/inc/albumuser/myweisaialbums", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			return ok("list", albums(b, u.id, a -> a.isRace == 2 && a.creator == u.id));
		});
		b.routes.put("/inc/weisai/newfeed", r -> ok("list", page(albums(b, r.me == null ? 0 : r.me.id,
				a -> a.isRace == 2 && a.isPrivate != 1), r)));
		b.routes.put("/inc/album/photoranklist", r -> ranking(b, r,
				Comparator.comparingInt((Photo p) -> -Photos.likes(b, p)).thenComparingInt(p -> p.id), p -> true));
		b.routes.put("/inc/album/rankbyexperts", r -> ranking(b, r,
				Comparator.comparingInt((Photo p) -> p.rank).thenComparingInt(p -> p.id), p -> p.rank > 0));
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static Map<String, Object> create(Backend b, Req r, int isRace) {
		User u = b.auth(r);
		if (u == null) return fail("请先登录");
		if (r.s("name").trim().isEmpty()) return fail("请填写相册名称");
		int own = 0;
		for (Album a : b.albums.values()) if (a.creator == u.id && a.isRace == isRace) own++;
		if (isRace == 0 && own >= Users.limit(b, "album_limit")) return fail("相册数量已达上限");
		Album a = b.newAlbum(u.id, r.s("name"), r.i("is_private") == 1 ? 1 : 0, isRace);
		a.description = r.s("description");
		a.cover = b.pictures.containsKey(r.i("coverid")) ? r.i("coverid") : pictureOfUrl(b, r.s("coverurl"));
		if (a.cover == 0) a.coverUrl = r.s("coverurl");
		a.peopleLimit = r.i("people_limit");
		a.submitDeadline = r.s("submit_deadline");
		a.raceStart = r.s("race_starttime");
		a.raceDeadline = r.s("race_deadline");
		if (isRace != 0) a.submitStart = a.created;
		for (int id : ids(Backend.parseJson(r.s("friendsid"))))
			if (b.users.containsKey(id) && id != u.id) b.rels.add(rel("member", a.id, id));
		return ok("id", a.id, "create_time", a.created, "name", a.name);
	}

	static Map<String, Object> legacyUser(Backend b, User u) {
		Map<String, Object> brief = Users.brief(b, u);
		return m("UserId", u.id, "UserName", u.username, "UserPic", brief.get("avatarurl"), "NickName", u.nickname, "Nickname", u.nickname);
	}

	static Map<String, Object> owner(Backend b, User u) {
		Map<String, Object> brief = Users.brief(b, u);
		return m("OwnerId", u == null ? 0 : u.id, "OwnerName", u == null ? "" : u.username, "OwnerNickName", u == null ? "" : u.nickname,
				"OwnerNickname", u == null ? "" : u.nickname, "OwnerPic", brief.getOrDefault("avatarurl", ""));
	}

	static Map<String, Object> legacyPin(Backend b, Photo p) {
		return m("PinId", p.id, "PinType", 0, "PinMedia", b.picUrl(p.picture, "o"), "PinInfo", p.description, "CreateTime", p.created,
				"Createtime", p.created, "UpdateTime", p.updated, "Owner", owner(b, b.users.get(p.creator)));
	}

	static Object legacySearch(Backend b, Req r) {
		String k = r.s("keyword").trim();
		int me = r.me == null ? 0 : r.me.id;
		Map<String, Object> res = m("ResultCode", 0);
		if (r.i("objtype") == 3) {
			List<Map<String, Object>> users = new ArrayList<>();
			for (User u : b.users.values())
				if (k.isEmpty() || u.nickname.contains(k) || u.username.contains(k) || k.equals(u.stnum))
					users.add(m("UserId", u.id, "Nickname", u.nickname, "NickName", u.nickname, "UserName", u.username,
							"UserPic", Users.brief(b, u).get("avatarurl")));
			List<Map<String, Object>> shown = Backend.page1(users, r);
			res.put("UserCount", shown.size());
			res.put("UserList", m("User", shown.size() == 1 ? shown.get(0) : shown));
		} else {
			List<Map<String, Object>> boards = new ArrayList<>(), pins = new ArrayList<>();
			for (Album a : b.albums.values()) {
				if (a.isPrivate == 1 || !(k.isEmpty() || a.name.contains(k) || a.description.contains(k))) continue;
				List<Map<String, Object>> bp = new ArrayList<>();
				for (Photo p : b.photos(a.id)) bp.add(legacyPin(b, p));
				boards.add(0, m("BoardId", a.id, "BoardAccess", a.isPrivate, "BoardPic", album(b, a, me).get("coverurl"),
						"BoardType", a.isRace, "AuthCode", "", "BoardName", a.name, "BoardInfo", a.description, "CreateTime", a.created,
						"UpdateTime", a.updated, "Owner", owner(b, b.users.get(a.creator)), "PinListCount", bp.size(),
						"PinList", m("Pin", bp.size() == 1 ? bp.get(0) : bp)));
			}
			for (Photo p : b.photos.values()) {
				Album a = b.albums.get(p.album);
				if (a != null && a.isPrivate != 1 && (k.isEmpty() || p.name.contains(k) || p.description.contains(k))) pins.add(0, legacyPin(b, p));
			}
			boards = Backend.page1(boards, r);
			pins = Backend.page1(pins, r);
			res.put("BoardListCount", boards.size());
			res.put("BoardList", m("Board", boards.size() == 1 ? boards.get(0) : boards));
			res.put("PinListCount", pins.size());
			res.put("PinList", m("Pin", pins.size() == 1 ? pins.get(0) : pins));
		}
		return new Backend.Xml(m("Result", res));
	}
}
