// Backend stand-in for tests: uploads, photos, likes, collects, reports and comments. Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes backend.Backend [port]
package backend;

import backend.Backend.Album;
import backend.Backend.Comment;
import backend.Backend.Photo;
import backend.Backend.Picture;
import backend.Backend.Req;
import backend.Backend.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.rel;

final class Photos {
	private Photos() {
	}

	static byte[] makeJpeg(int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(90, 140, 200));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return encode(img);
	}

	private static byte[] encode(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Width and height of a PNG or JPEG; 100 x 100 when unknown. */
	static int[] size(byte[] d) {
		if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P')
			return new int[] {u16(d, 18) | u16(d, 16) << 16, u16(d, 22) | u16(d, 20) << 16};
		if (d.length > 4 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			int i = 2;
			while (i + 9 < d.length && (d[i] & 0xff) == 0xff) {
				int marker = d[i + 1] & 0xff;
				if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc)
					return new int[] {u16(d, i + 7), u16(d, i + 5)};
				i += 2 + u16(d, i + 2);
			}
		}
		return new int[] {100, 100};
	}

	private static int u16(byte[] d, int i) {
		return (d[i] & 0xff) << 8 | (d[i + 1] & 0xff);
	}

	static int likes(Backend b, Photo p) {
		return b.seconds("like", p.id).size();
	}

	static int count(Backend b, int album, int user) {
		int n = 0;
		for (Photo p : b.photos.values()) if (p.album == album && p.creator == user) n++;
		return n;
	}

	/** Registers a race entrant; the first entry tells the owner. */
	static void enter(Backend b, Album a, int user) {
		if (a.isRace != 0 && b.rels.add(rel("entrant", a.id, user))) b.event("race", user, a.creator, a.id, 0, "");
	}

	static void delete(Backend b, Photo p) {
		b.comments.values().removeIf(c -> c.photo == p.id);
		b.dropRels("like", p.id);
		b.dropRels("collect", p.id);
		b.photos.remove(p.id);
	}

	static Map<String, Object> photo(Backend b, Photo p, int me) {
		Map<String, Object> c = Users.brief(b, b.users.get(p.creator));
		String o = b.picUrl(p.picture, "o"), t = b.picUrl(p.picture, "t");
		Album a = b.albums.get(p.album);
		return m("id", p.id, "album_id", p.album, "album_name", a == null ? "" : a.name, "name", p.name,
				"description", p.description, "createuser_id", p.creator, "createuser", c, "createuser_info", c,
				"createuserinfo", c, "pictureurl_id", p.picture, "photourl", p.video.isEmpty() ? o : p.video + "#" + o,
				"photourl_thumbnail", t, "media_type", p.video.isEmpty() ? 0 : 1,
				"pictureurl", o, "pictureurl_middle", b.picUrl(p.picture, "m"), "pictureurl_thumbnail", t,
				"is_original", p.original, "focal_length", p.focal, "shutter", p.shutter, "aperture", p.aperture,
				"iso", p.iso, "camera", p.camera, "point", p.point, "rank", p.rank, "integral", likes(b, p),
				"collectcount", b.seconds("collect", p.id).size(), "commentcount", b.comments(p.id).size(),
				"islike", b.rels.contains(rel("like", p.id, me)) ? 1 : 0,
				"iscollect", b.rels.contains(rel("collect", p.id, me)) ? 1 : 0, "is_obselete", 0, "is_obselecte", 0,
				"create_time", p.created, "update_time", p.updated);
	}

	static Map<String, Object> comment(Backend b, Comment c) {
		Map<String, Object> u = Users.brief(b, b.users.get(c.creator));
		return m("id", c.id, "photo_id", c.photo, "text", c.text, "htmltext", c.html, "tocomment_id", c.to,
				"pictureurl_id", c.picture, "pictureurl", c.picture, "createuse_id", c.creator, "createuser_id", c.creator,
				"createuser", u, "nickname", u.get("nickname"), "avatarurl", u.get("avatarurl"), "avatarurl_id",
				u.get("avatarurl_id"), "avatarurl_thumbnail", u.get("avatarurl_thumbnail"), "create_time", c.created,
				"update_time", c.created);
	}

	/** Null when the caller may add photos to the album, else the refusal. */
	static Map<String, Object> mayPost(Backend b, Album a, User u) {
		if (a == null) return fail("相册不存在");
		if (a.isRace == 0) return a.creator == u.id || b.rels.contains(rel("member", a.id, u.id)) ? null : fail("你不是相册成员");
		if (!a.submitDeadline.isEmpty() && a.submitDeadline.compareTo(Backend.now()) < 0) return fail("比赛已截止投稿");
		return a.isRace == 1 && count(b, a.id, u.id) >= Users.limit(b, "race_photos_limit") ? fail("参赛照片已达上限") : null;
	}

	static void register(Backend b) {
		b.routes.put("/inc/file/upload", r -> {
			if (r.file == null || r.file.length == 0) return fail("没有上传文件");
			Picture p = b.newPicture(r.me == null ? 0 : r.me.id, r.file);
			int rot = r.i("isrotate");
			if (rot == 1 || rot == 90 || rot == 270 || rot == 6 || rot == 8) {
				int w = p.width;
				p.width = p.height;
				p.height = w;
			}
			return ok("id", p.id, "original_url", b.picUrl(p.id, "o"), "middle_url", b.picUrl(p.id, "m"),
					"thumbnail_url", b.picUrl(p.id, "t"), "create_time", p.created);
		});
		b.routes.put("/inc/file/rotate", r -> {
			Photo photo = b.photos.get(r.i("photoid"));
			Picture p = photo == null ? null : b.pictures.get(photo.picture);
			if (p == null) return fail("照片不存在");
			int turns = Math.floorMod(r.i("angle") / 90, 4);
			for (int i = 0; i < turns; i++) {
				try {
					BufferedImage src = ImageIO.read(new ByteArrayInputStream(p.data));
					if (src != null) {
						BufferedImage dst = new BufferedImage(src.getHeight(), src.getWidth(), BufferedImage.TYPE_INT_RGB);
						for (int x = 0; x < src.getWidth(); x++)
							for (int y = 0; y < src.getHeight(); y++) dst.setRGB(src.getHeight() - 1 - y, x, src.getRGB(x, y));
						p.data = encode(dst);
					}
				} catch (IOException e) {
					// keep the bytes, swap the size only
				}
				int w = p.width;
				p.width = p.height;
				p.height = w;
			}
			return ok();
		});

		b.routes.put("/inc/photo/generate", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			Album a = b.albums.get(r.i("albumid"));
			Map<String, Object> refused = mayPost(b, a, u);
			if (refused != null) return refused;
			if (!b.pictures.containsKey(r.i("pictureurlid"))) return fail("图片上传失败");
			Photo p = b.newPhoto(a.id, u.id, r.i("pictureurlid"), r.s("name"));
			p.description = r.s("description");
			p.original = r.p.containsKey("isorigianl") ? r.i("isorigianl") : r.i("is_original");
			p.focal = r.s("focallength");
			p.camera = r.s("camera");
			p.aperture = r.s("aperture");
			p.iso = r.s("iso");
			p.shutter = r.s("shutter");
			enter(b, a, u.id);
			return ok("id", p.id, "pictureurl_id", p.picture, "create_time", p.created);
		});
		b.routes.put("/inc/photo/multigenerate", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			Album a = b.albums.get(r.i("albumid"));
			Object infos = Backend.parseJson(r.s("pictureinfos"));
			int last = 0;
			if (infos instanceof List) for (Object o : (List<?>) infos) {
				Map<String, Object> info = Backend.cast(o);
				int pic = Albums.ids(List.of(Albums.str(info.get("pictureurl_id")))).stream().findFirst().orElse(0);
				boolean used = false;
				for (Photo x : b.photos(r.i("albumid"))) used |= x.picture == pic;
				if (used || !b.pictures.containsKey(pic)) continue;
				Map<String, Object> refused = mayPost(b, a, u);
				if (refused != null) return refused;
				Photo p = b.newPhoto(a.id, u.id, pic, Albums.str(info.get("name")));
				p.description = Albums.str(info.get("description"));
				p.original = Albums.ids(List.of(Albums.str(info.get("is_original")))).stream().findFirst().orElse(0);
				p.focal = Albums.str(info.get("focal_length"));
				p.shutter = Albums.str(info.get("shutter"));
				p.aperture = Albums.str(info.get("aperture"));
				p.iso = Albums.str(info.get("iso"));
				p.camera = Albums.str(info.get("camera"));
				enter(b, a, u.id);
				last = p.id;
			}
			return ok("id", last, "create_time", Backend.now());
		});
		b.routes.put("/inc/photo/info", r -> {
			Photo p = b.photos.get(r.i("photoid"));
			if (p == null) return fail("照片不存在");
			Map<String, Object> reply = ok();
			reply.putAll(photo(b, p, r.me == null ? 0 : r.me.id));
			return reply;
		});
		b.routes.put("/inc/photo/update", r -> {
			User u = b.auth(r);
			Photo p = b.photos.get(r.i("photoid"));
			if (u == null || p == null || p.creator != u.id) return fail("只能修改自己的照片");
			if (r.p.containsKey("name")) p.name = r.s("name");
			if (r.p.containsKey("description")) p.description = r.s("description");
			if (r.p.containsKey("focallength")) p.focal = r.s("focallength");
			if (r.p.containsKey("camera")) p.camera = r.s("camera");
			if (r.p.containsKey("aperture")) p.aperture = r.s("aperture");
			if (r.p.containsKey("iso")) p.iso = r.s("iso");
			if (r.p.containsKey("shutter")) p.shutter = r.s("shutter");
			p.updated = Backend.now();
			return ok();
		});
		b.routes.put("/inc/photo/delete", r -> {
			User u = b.auth(r);
			Photo p = b.photos.get(r.i("photoid"));
			Album a = p == null ? null : b.albums.get(p.album);
			if (u == null || p == null || (p.creator != u.id && (a == null || a.creator != u.id))) return fail("不能删除这张照片");
			delete(b, p);
			return ok();
		});
		b.routes.put("/inc/photo/like", r -> mark(b, r, "like", true));
		b.routes.put("/inc/photo/unlike", r -> mark(b, r, "like", false));
		b.routes.put("/inc/photo/collect", r -> mark(b, r, "collect", true));
		b.routes.put("/inc/photo/uncollect", r -> mark(b, r, "collect", false));
		b.routes.put("/inc/photo/collectlist", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			List<Map<String, Object>> l = new ArrayList<>();
			for (int id : b.firsts("collect", u.id)) if (b.photos.containsKey(id)) l.add(0, photo(b, b.photos.get(id), u.id));
			return ok("collectlist", page(l, r));
		});
		b.routes.put("/inc/photo/report", r -> {
			User u = b.auth(r);
			if (u == null) return fail("请先登录");
			b.reports.add(new String[] {String.valueOf(u.id), r.s("photoid"), r.s("reason"), Backend.now()});
			return ok();
		});
		b.routes.put("/inc/photo/commentlist", r -> {
			if (!r.p.containsKey("pinid")) {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Comment c : b.comments(r.i("photoid"))) l.add(comment(b, c));
				return ok("list", page(l, r));
			}
			Photo p = b.photos.get(r.i("pinid"));
			if (p == null) return new Backend.Xml(m("Result", m("ResultCode", 1, "Reason", "no such pin")));
			int me = r.me == null ? 0 : r.me.id;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Comment c : b.comments(p.id))
				l.add(m("CommentId", c.id, "CommentType", 0, "CommentInfo", c.text, "CreateTime", c.created, "UpdateTime", c.created,
						"Owner", Albums.owner(b, b.users.get(c.creator))));
			List<Map<String, Object>> shown = Backend.page1(l, r);
			Map<String, Object> pin = Albums.legacyPin(b, p);
			Album a = b.albums.get(p.album);
			pin.putAll(m("LikedCount", likes(b, p), "CollectedCount", b.seconds("collect", p.id).size(), "BoardId", p.album,
					"BoardName", a == null ? "" : a.name, "LikedState", b.rels.contains(rel("like", p.id, me)) ? 1 : 0,
					"CollectedState", b.rels.contains(rel("collect", p.id, me)) ? 1 : 0,
					"CommentList", m("Comment", shown.size() == 1 ? shown.get(0) : shown)));
			return new Backend.Xml(m("Result", m("ResultCode", 0, "Pin", pin)));
		});
		b.routes.put("/inc/photocomment/generate", r -> {
			User u = b.auth(r);
			Photo p = b.photos.get(r.i("photoid"));
			if (u == null || p == null) return new Backend.Dual(m("result", 0, "message", "照片不存在", "Result", m("ResultCode", 1, "Reason", "no such photo")));
			if (r.s("text").trim().isEmpty()) return new Backend.Dual(m("result", 0, "message", "请输入评论", "Result", m("ResultCode", 1, "Reason", "empty")));
			Comment c = new Comment();
			c.id = ++b.nextId;
			c.photo = p.id;
			c.creator = u.id;
			c.text = r.s("text");
			c.html = r.s("htmltext");
			c.picture = r.s("pictureurlid");
			c.to = b.comments.containsKey(r.i("commentid")) ? r.i("commentid") : 0;
			c.created = Backend.now();
			b.comments.put(c.id, c);
			if (p.creator != u.id) b.event("comment", u.id, p.creator, p.album, p.id, c.text);
			Comment to = b.comments.get(c.to);
			if (to != null && to.creator != u.id && to.creator != p.creator) b.event("comment", u.id, to.creator, p.album, p.id, c.text);
			return new Backend.Dual(m("result", 1, "id", c.id, "create_time", c.created,
					"Result", m("ResultCode", 0, "CommentId", c.id, "CreateTime", c.created)));
		});

		b.routes.put("/webpin.php", r -> webPage(b, b.photos.get(r.i("pinid"))));
		b.routes.put("/inc/share/photo", r -> webPage(b, b.photos.get(r.i("photoid"))));
		b.routes.put("/webboard.php", r -> {
			Album a = b.albums.get(r.i("boardid"));
			if (a == null || a.isPrivate == 1) return "<html><body>not found</body></html>";
			StringBuilder sb = new StringBuilder("<html><body><h1>" + esc(a.name) + "</h1><p>" + esc(a.description) + "</p>");
			for (Photo p : b.photos(a.id)) sb.append("<img src=\"").append(b.picUrl(p.picture, "m")).append("\"/>");
			return sb.append("</body></html>").toString();
		});
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String webPage(Backend b, Photo p) {
		if (p == null) return "<html><body>not found</body></html>";
		return "<html><body><h1>" + esc(p.name) + "</h1><img src=\"" + b.picUrl(p.picture, "o") + "\"/><p>" + esc(p.description)
				+ "</p></body></html>";
	}

	static Map<String, Object> mark(Backend b, Req r, String kind, boolean on) {
		User u = b.auth(r);
		Photo p = b.photos.get(r.i("photoid"));
		if (u == null) return fail("请先登录");
		if (p == null) return fail("照片不存在");
		if (!on) {
			b.rels.remove(rel(kind, p.id, u.id));
			return ok();
		}
		Album a = b.albums.get(p.album);
		if (kind.equals("like") && a != null && a.isRace == 1 && Albums.ended(a)) return fail("比赛已结束");
		if (b.rels.add(rel(kind, p.id, u.id)) && kind.equals("like") && p.creator != u.id)
			b.event("like", u.id, p.creator, p.album, p.id, "");
		return ok();
	}
}
