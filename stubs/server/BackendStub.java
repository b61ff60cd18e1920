// Stands in for the app's backend, which cannot be had: a loopback HTTP server answering the app's
// POST calls in its envelope {"Response","Status","Message","Data"}, always with HTTP 200. State
// (accounts, devices, notifications, content, uploaded files) starts from seed.json and lives in memory.
// A new account's chat account is registered with prosodyctl in the XMPP server's data folder (XMPP_DATA).
// Run: java stubs/server/BackendStub.java [port] [seed file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class BackendStub {
    interface Call extends Function<Map<String, Object>, Object[]> {}

    final Map<String, Object> db;
    final Map<String, Call> calls = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> dob = new LinkedHashMap<>();
    final Map<String, List<Object>> sms = new LinkedHashMap<>();
    /** Uploaded files' bytes by the name their URL gives after /files/ (karaoke chunks by file and chunk number until joined). */
    final Map<String, byte[]> uploaded = new LinkedHashMap<>();
    long lastPostId;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        new BackendStub(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).serve(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    @SuppressWarnings("unchecked")
    BackendStub(String seed) {
        db = (Map<String, Object>) new Json(seed).value();
        for (Map<String, Object> p : list("wallPosts")) lastPostId = Math.max(lastPostId, (long) num(p.get("postId")));
        calls.put("get_store_items", r -> {
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> c : list("storeCategories")) {
                Map<String, Object> category = new LinkedHashMap<>(c);
                List<Object> items = new ArrayList<>();
                for (Object item : (List<?>) c.get("items")) items.add(storeItem((Map<String, Object>) item, r));
                category.put("items", items);
                categories.add(category);
            }
            return ok(categories, "");
        });
        calls.put("add_favorite", r -> {
            if (account(r) == null || findItem(str(r, "itemGuid")) == null) return fail("Sign in to keep favourites");
            if (!favorites(r).contains(str(r, "itemGuid"))) favorites(r).add(str(r, "itemGuid"));
            return ok(true, "Added to your favourites");
        });
        calls.put("remove_favorite", r -> {
            if (account(r) == null) return fail("Sign in to keep favourites");
            return ok(favorites(r).remove(str(r, "itemGuid")), "Removed from your favourites");
        });
        calls.put("get_favorites", r -> {
            if (account(r) == null) return fail("Sign in to keep favourites");
            List<Object> items = new ArrayList<>();
            for (Object guid : favorites(r)) items.add(storeItem(findItem((String) guid), r));
            return ok(items, "");
        });
        calls.put("get_countries", r -> ok(db.get("countries"), ""));
        calls.put("get_cities", r -> ok(db.get("cities"), ""));
        calls.put("checkout", this::checkout);
        calls.put("get_purchase_history", r -> {
            List<Object> orders = new ArrayList<>();
            for (Map<String, Object> o : list("orders"))
                if (str(r, "subscriberGuid").equals(o.get("subscriberGuid"))) orders.add(o);
            return ok(orders, "");
        });
        calls.put("get_newsV2", r -> ok(list("news"), ""));
        calls.put("get_news_NewsByID", r -> {
            for (Map<String, Object> n : list("news"))
                if (num(n.get("newsID")) == num(r.get("newsID"))) {
                    Map<String, Object> byId = new LinkedHashMap<>();
                    byId.put("news", n);
                    byId.put("newsFiles", n.get("files"));
                    return ok(byId, "");
                }
            return fail("Unknown news");
        });
        calls.put("get_biography", r -> ok(db.get("biography"), ""));
        calls.put("get_music", r -> ok(categories("musicCategories", list("musicCategories"), r), ""));
        calls.put("get_gallery", r -> ok(categories("galleryCategories", list("galleryCategories"), r), ""));
        calls.put("get_videos", r -> ok(categories("videoCategories", list("videoCategories"), r), ""));
        calls.put("get_video_by_album_id", r -> {
            for (Map<String, Object> c : list("videoCategories"))
                for (Map<String, Object> a : (List<Map<String, Object>>) c.get("albums"))
                    if (a.get("albumGuid").equals(r.get("albumGUID")))
                        return ok(categories("videoCategories", List.of(Map.of("itemCateogryID", c.get("itemCateogryID"), "name", c.get("name"), "albums", List.of(a))), r), "");
            return fail("Unknown album");
        });
        calls.put("LogItemActionByGUID", r -> {
            Map<String, Object> item = item(str(r, "itemGuid"));
            if (item == null) return fail("Unknown item");
            item.merge("numberOfViews", 1L, (x, y) -> (long) num(x) + 1);
            return ok(item.get("numberOfViews"), "");
        });
        calls.put("get_comments", r -> {
            List<Map<String, Object>> page = new ArrayList<>();
            boolean after = "0".equals(str(r, "lastCommentGuid")) || str(r, "lastCommentGuid").isEmpty();
            List<Map<String, Object>> all = list("comments");
            for (int i = all.size() - 1; i >= 0 && page.size() < 2; i--) {
                Map<String, Object> c = all.get(i);
                if (!c.get("itemGuid").equals(r.get("itemGuid"))) continue;
                if (after) page.add(c);
                else after = c.get("commentGuid").equals(r.get("lastCommentGuid"));
            }
            return ok(page, "");
        });
        calls.put("post_comment", r -> {
            Map<String, Object> item = item(str(r, "itemGuid")), account = account(r);
            if (item == null || account == null) return fail("Unknown item or subscriber");
            Map<String, Object> c = new LinkedHashMap<>();
            String now = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString();
            c.put("itemGuid", item.get("itemGuid"));
            c.put("commentGuid", UUID.randomUUID().toString());
            c.put("commentBody", str(r, "commentBody"));
            c.put("subscriberGuid", account.get("subscriberGuid"));
            c.put("subscriberName", account.get("displayName"));
            c.put("commentDate", now);
            c.put("commentDateUTC", now);
            c.put("status", 1);
            list("comments").add(c);
            return ok(c.get("commentGuid"), "Comment posted");
        });
        calls.put("delete_comment", r -> {
            for (Map<String, Object> c : list("comments"))
                if (c.get("commentGuid").equals(r.get("commentGuid")) && c.get("subscriberGuid").equals(r.get("subscriberGuid"))) {
                    list("comments").remove(c);
                    return ok("", "Comment deleted");
                }
            return fail("Unknown comment");
        });
        calls.put("report_item", r -> {
            for (Map<String, Object> c : list("comments"))
                if (c.get("commentGuid").equals(r.get("commentGuid"))) {
                    list("reports").add(new LinkedHashMap<>(r));
                    return ok(true, "Thank you for your report");
                }
            return fail("Unknown comment");
        });
        for (String like : new String[]{"like_video", "unlike_video"})
            calls.put(like, r -> {
                Map<String, Object> item = item(str(r, "itemGuid"));
                if (item == null || account(r) == null) return fail("Unknown item or subscriber");
                List<Object> by = (List<Object>) item.computeIfAbsent("likedBy", k -> new ArrayList<>());
                by.remove(r.get("subscriberGuid"));
                if (like.equals("like_video")) by.add(r.get("subscriberGuid"));
                item.put("numberOfLikes", (long) by.size());
                return ok("", "");
            });
        // The wall: feeds newest first, two posts a page after lastPostGuid ("0" = first page); the private
        // and subscriber feeds hold the asked subscriber's posts, the nz feed the artist's (subscriberType "1").
        for (String feed : new String[]{"get_wall_posts", "get_wall_posts_private", "get_wall_posts_nz", "get_wall_posts_subscriber"})
            calls.put(feed, r -> {
                List<Map<String, Object>> page = new ArrayList<>(), all = list("wallPosts");
                boolean after = str(r, "lastPostGuid").matches("0?");
                for (int i = all.size() - 1; i >= 0 && page.size() < 2; i--) {
                    Map<String, Object> p = all.get(i);
                    if (feed.endsWith("_nz") ? !"1".equals(p.get("subscriberType")) : !feed.endsWith("posts") && !p.get("subscriberGuid").equals(r.get("subscriberGuid"))) continue;
                    if (after) page.add(p);
                    else after = p.get("postGuid").equals(r.get("lastPostGuid"));
                }
                return ok(page, "");
            });
        calls.put("post_wall", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Sign in to post");
            if (listed(db, "wallBlocked", account.get("subscriberGuid")))
                return new Object[]{-2, 2, "Posting is blocked", null};
            Map<String, Object> p = new LinkedHashMap<>();
            String now = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString();
            p.put("postGuid", UUID.randomUUID().toString());
            p.put("postId", ++lastPostId);
            p.put("postType", (long) num(r.get("postType")));
            p.put("postBody", str(r, "postBody"));
            if (r.containsKey("file")) p.put("postMedia", "http://127.0.0.1:8080/files/" + r.get("file"));
            p.put("subscriberGuid", account.get("subscriberGuid"));
            p.put("subscriberName", account.get("displayName"));
            p.put("subscriberType", account.get("subscriberType"));
            p.put("postDate", now);
            p.put("postDateUTC", now);
            p.put("numberOfComments", 0L);
            list("wallPosts").add(p);
            return ok(list("wallPosts").size(), "Posted");
        });
        calls.put("remove_wall_post", r -> {
            for (Map<String, Object> p : list("wallPosts"))
                if (p.get("postGuid").equals(r.get("postGuid")) && p.get("subscriberGuid").equals(r.get("subscriberGuid"))) {
                    list("wallPosts").remove(p);
                    return ok(1, "Post deleted");
                }
            return fail("Unknown post");
        });
        calls.put("report_wall_post", r -> {
            for (Map<String, Object> p : list("wallPosts"))
                if (p.get("postGuid").equals(r.get("postGuid"))) {
                    list("reports").add(new LinkedHashMap<>(r));
                    return ok(true, "Thank you for your report");
                }
            return fail("Unknown post");
        });
        // Wall replies live with the comments under the post's guid; a post is asked by its postId.
        calls.put("get_wall_comment_by_id_v3", r -> {
            Map<String, Object> post = wallPost(str(r, "itemid"));
            if (post == null) return fail("Unknown post");
            Map<String, Object> replies = new LinkedHashMap<>(post);
            Map<String, Object> page = new LinkedHashMap<>(r);
            page.put("itemGuid", post.get("postGuid"));
            replies.put("customCommentList", calls.get("get_comments").apply(page)[3]);
            replies.put("numberOfComments", commentCount(post.get("postGuid")));
            replies.put("muteStatus", listed(post, "mutedBy", r.get("subscriberGuid")) ? 1 : 0);
            return ok(replies, "");
        });
        calls.put("comment_wall", r -> {
            Map<String, Object> post = wallPost(str(r, "itemGuid")), account = account(r);
            if (post == null || account == null) return fail("Unknown post or subscriber");
            if (listed(db, "wallBlocked", account.get("subscriberGuid")))
                return new Object[]{-2, 2, "Posting is blocked", null};
            Map<String, Object> c = new LinkedHashMap<>();
            String now = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString();
            c.put("itemGuid", post.get("postGuid"));
            c.put("commentGuid", UUID.randomUUID().toString());
            c.put("commentType", (long) num(r.get("commentType")));
            c.put("commentBody", str(r, "commentBody"));
            if (r.containsKey("file")) c.put("filePath", "http://127.0.0.1:8080/files/" + r.get("file"));
            c.put("subscriberGuid", account.get("subscriberGuid"));
            c.put("subscriberName", account.get("displayName"));
            c.put("subscriberType", account.get("subscriberType"));
            c.put("commentDate", now);
            c.put("commentDateUTC", now);
            c.put("status", 1);
            list("comments").add(c);
            post.merge("numberOfComments", 1L, (x, y) -> (long) num(x) + 1);
            return ok(1, "Reply posted");
        });
        calls.put("set_wall_post_mute_status", r -> {
            Map<String, Object> post = wallPost(str(r, "wallPostID"));
            if (post == null || account(r) == null) return fail("Unknown post or subscriber");
            List<Object> by = (List<Object>) post.computeIfAbsent("mutedBy", k -> new ArrayList<>());
            by.remove(r.get("subscriberGuid"));
            if (num(r.get("status")) == 1) by.add(r.get("subscriberGuid"));
            return ok(true, by.contains(r.get("subscriberGuid")) ? "Post muted" : "Post unmuted");
        });
        // Accounts whose display name holds the text, two a page after lastSubscriberGUID.
        calls.put("search_users_wall", r -> {
            List<Map<String, Object>> page = new ArrayList<>();
            boolean after = !r.containsKey("lastSubscriberGUID") || str(r, "lastSubscriberGUID").isEmpty();
            for (Map<String, Object> a : list("accounts")) {
                if (!str(a, "displayName").toLowerCase().contains(str(r, "displayName").trim().toLowerCase())) continue;
                if (after && page.size() < 2) page.add(new LinkedHashMap<>(Map.of("displayName", a.get("displayName"), "subscriberGuid", a.get("subscriberGuid"),
                        "subscriberId", list("accounts").indexOf(a) + 1, "imagePath", str(a, "profileImage"), "thumbImagePath", str(a, "profileImage"))));
                else after = after || a.get("subscriberGuid").equals(r.get("lastSubscriberGUID"));
            }
            return ok(page, "");
        });
        calls.put("open_app", r -> {
            Map<String, Object> device = devices.computeIfAbsent(str(r, "deviceID"), k -> new LinkedHashMap<>());
            device.putAll(r);
            device.merge("opens", 1L, (x, y) -> (long) x + 1);
            return ok(device.get("opens"), "");
        });
        calls.put("skip_login", r -> {
            Map<String, Object> device = devices.computeIfAbsent(str(r, "deviceID"), k -> new LinkedHashMap<>());
            device.put("languageID", r.get("languageID"));
            Map<String, Object> guest = new LinkedHashMap<>();
            guest.put("displayName", "Guest");
            guest.put("loginId", str(r, "deviceID"));
            guest.put("loginType", -1);
            return ok(guest, "Welcome");
        });
        calls.put("login_v2", this::login);
        calls.put("get_profile", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            if (r.containsKey("latitude")) account.put("latitude", r.get("latitude"));
            if (r.containsKey("longitude")) account.put("longitude", r.get("longitude"));
            return ok(profile(account), "");
        });
        calls.put("get_chat_friends", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            List<Map<String, Object>> friends = new ArrayList<>();
            for (Map<String, Object> a : list("accounts"))
                if (listed(account, "friends", a.get("subscriberGuid"))) friends.add(friend(account, a));
            return ok(friends, "");
        });
        // {call, the account's list, the request's guid, add or take away}
        for (String[] c : new String[][]{{"block_friend", "blocked", "blockedGUID", "+"}, {"unblock_friend", "blocked", "blockedGUID", "-"},
                {"mute_chat_user", "muted", "mutedGUID", "+"}, {"unmute_chat_user", "muted", "mutedGUID", "-"},
                {"add_friend", "friends", "friendGuid", "+"}, {"remove_friend", "friends", "friendGuid", "-"}})
            calls.put(c[0], r -> {
                Map<String, Object> account = account(r);
                if (account == null || str(r, c[2]).isEmpty()) return fail("Unknown subscriber");
                List<Object> l = new ArrayList<>((List<?>) account.getOrDefault(c[1], List.of()));
                l.remove(r.get(c[2]));
                if (c[3].equals("+")) l.add(r.get(c[2]));
                account.put(c[1], l);
                return ok(true, c[0].replace('_', ' ') + " done");
            });
        calls.put("get_friend_by_guid", r -> {
            Map<String, Object> account = account(r);
            for (Map<String, Object> a : list("accounts"))
                if (account != null && a.get("subscriberGuid").equals(r.get("friendGuid"))) {
                    Map<String, Object> f = friend(account, a);
                    f.put("isFriend", listed(account, "friends", a.get("subscriberGuid")));
                    return ok(f, "");
                }
            return fail("Unknown subscriber");
        });
        // A message came from an account not yet a friend: it becomes one.
        calls.put("add_friend_xmpp_jid", r -> {
            Map<String, Object> account = account(r);
            for (Map<String, Object> a : list("accounts"))
                if (account != null && str(r, "friendXmppJid").equalsIgnoreCase(str(a, "xmppJid"))) {
                    Map<String, Object> add = new LinkedHashMap<>(r);
                    add.put("friendGuid", a.get("subscriberGuid"));
                    calls.get("add_friend").apply(add);
                    return ok(friend(account, a), "add friend done");
                }
            return fail("Unknown subscriber");
        });
        // Accounts that told their place (get_profile), nearest first within range km, with their distance.
        calls.put("get_nearby_friends", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            List<Map<String, Object>> fans = new ArrayList<>();
            for (Map<String, Object> a : list("accounts")) {
                if (a == account || str(a, "latitude").isEmpty()) continue;
                double lat = Math.toRadians(num(r.get("latitude"))), aLat = Math.toRadians(num(a.get("latitude")));
                double h = Math.pow(Math.sin((aLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(aLat)
                        * Math.pow(Math.sin(Math.toRadians(num(a.get("longitude")) - num(r.get("longitude"))) / 2), 2);
                double km = 12742 * Math.asin(Math.sqrt(h));
                if (km > num(r.get("range"))) continue;
                Map<String, Object> f = new LinkedHashMap<>();
                for (String k : new String[]{"displayName", "latitude", "longitude", "xmppJid"}) f.put(k, a.get(k));
                f.put("fanGuid", a.get("subscriberGuid"));
                f.put("imagePath", a.get("profileImage"));
                f.put("distance", String.format("%.1f", km));
                f.put("isBlocked", listed(account, "blocked", a.get("subscriberGuid")));
                fans.add(f);
            }
            fans.sort((x, y) -> Double.compare(num(x.get("distance")), num(y.get("distance"))));
            return ok(fans.subList(0, (int) Math.min(fans.size(), num(r.get("max")))), "");
        });
        calls.put("get_nassif_profile", r -> {
            Map<String, Object> account = account(r), profile = new LinkedHashMap<>();
            if (account == null) return fail("Unknown subscriber");
            for (Map<String, Object> a : list("accounts"))
                if (Boolean.TRUE.equals(a.get("artist"))) profile.put("Profile", friend(account, a));
            profile.put("IsSubscribed", Boolean.TRUE.equals(account.get("subscribed")));
            profile.put("WaterMarkURL", "");
            return ok(profile, "");
        });
        calls.put("get_available_options", r -> {
            Map<String, Object> account = account(r);
            boolean subscribed = account != null && Boolean.TRUE.equals(account.get("subscribed"));
            Map<String, Object> options = new LinkedHashMap<>();
            options.put("hasSubscribe", !subscribed);
            options.put("hasUnsubscribe", subscribed);
            options.put("hasUnsubscribePIN", subscribed && !str(account, "msisdn").isEmpty());
            options.put("hasActivation", !subscribed);
            options.put("subscriberMSISDN", account == null ? "" : account.get("msisdn"));
            return ok(options, "");
        });
        calls.put("getnotificationscountbysubscriberguid", r -> {
            int unread = 0;
            for (Map<String, Object> n : list("notifications"))
                if (str(r, "subscriberGuid").equals(n.get("subscriberGuid")) && !Boolean.TRUE.equals(n.get("isRead"))) unread++;
            return ok(unread, "");
        });
        calls.put("push_register_device", r -> {
            Map<String, Object> account = account(r);
            if (account != null) account.put("deviceGuid", r.get("deviceGuid"));
            return ok(account != null, "");
        });
        calls.put("setLanguage", r -> {
            Map<String, Object> account = account(r);
            if (account != null) account.put("languageID", r.get("languageID"));
            return ok(account != null, "");
        });
        calls.put("logout", r -> {
            Map<String, Object> account = account(r);
            if (account != null) account.remove("deviceGuid");
            return ok(true, "Logged out");
        });
        calls.put("purchasing_options", r -> ok(db.get("purchasingOptions"), ""));
        // Operator billing: numbers get PINs by text (operator_sms shows them), requests wait for the operator;
        // only operator_charge, which the app never calls, marks a subscriber paid.
        calls.put("get_validate_number", r -> pending(r, str(r, "MSISDN"), "subscribe"));
        calls.put("get_resend_pin", r -> {
            Map<String, Object> t = dob.get(str(r, "transactionID"));
            if (t == null) return fail("Unknown request");
            t.put("pin", String.valueOf(1000 + new java.util.Random().nextInt(9000)));
            sms.computeIfAbsent(str(t, "MSISDN"), k -> new ArrayList<>()).add("Your PIN is " + t.get("pin"));
            return ok(true, "A new PIN was sent");
        });
        for (String request : new String[]{"subscription_request", "validate_mtn_subscription_request", "validate_external_subscription_request"})
            calls.put(request, r -> {
                Map<String, Object> t = dob.get(str(r, "mainTransactionID"));
                if (t == null || !str(r, "pin").equals(t.get("pin"))) return fail("Wrong PIN");
                t.put("confirmed", true);
                Map<String, Object> result = new LinkedHashMap<>(Map.of("productMessage", "", "imageLogo", ""));
                Map<String, Object> account = account(t);
                if (request.startsWith("validate_external")) result.put("isSubscribed", account != null && Boolean.TRUE.equals(account.get("subscribed")));
                return ok(result, "Your request was sent to the operator");
            });
        calls.put("get_mo_subscription_info", r -> {
            for (Map<String, Object> o : list("purchasingOptions"))
                if (str(o, "ServicePriceListID").equals(str(r, "priceListID")) && !str(o, "moSender").isEmpty()) {
                    pending(r, str(r, "MSISDN"), "subscribe");
                    return ok(Map.of("SMSTo", o.get("moSender"), "SMSBody", o.get("moMessage"), "productMessage", "", "imageLogo", ""), "");
                }
            return fail("No SMS subscription for this option");
        });
        calls.put("get_pending_subscription_by_MSISDN", r -> {
            String id = null;
            for (Map.Entry<String, Map<String, Object>> t : dob.entrySet())
                if (str(r, "MSISDN").equals(t.getValue().get("MSISDN")) && "subscribe".equals(t.getValue().get("kind"))) id = t.getKey();
            return id == null ? fail("No pending subscription for this number") : ok(Map.of("transactionID", id, "correctMSISDN", true, "productMessage", "", "imageLogo", ""), "");
        });
        calls.put("get_activation_code_options", r -> {
            Map<String, Object> o = list("purchasingOptions").get(0);
            return ok(Map.of("hasActivationCode", true, "hasPromotionCode", true, "prefix", o.get("prefix"), "sampleMSISDN", o.get("sampleMSISDN")), "");
        });
        calls.put("subscribe_with_promotion_code", r -> ok(false, "The operator does not know the code " + str(r, "activationCode")));
        calls.put("unsubscribe_pin", r -> {
            Map<String, Object> account = account(r);
            if (account == null || !Boolean.TRUE.equals(account.get("subscribed"))) return fail("You are not subscribed");
            return pending(r, str(account, "msisdn"), "unsubscribe");
        });
        calls.put("confirm_unsubscribe_pin", r -> {
            Map<String, Object> t = dob.get(str(r, "transactionID"));
            if (t == null || !"unsubscribe".equals(t.get("kind")) || !str(r, "pin").equals(t.get("pin"))) return fail("Wrong PIN");
            account(t).put("subscribed", false);
            return ok("1", "You are unsubscribed");
        });
        calls.put("unsubscribe_without_pin", r -> {
            Map<String, Object> account = account(r);
            if (account == null || !Boolean.TRUE.equals(account.get("subscribed"))) return fail("You are not subscribed");
            account.put("subscribed", false);
            return ok(true, "You are unsubscribed");
        });
        calls.put("operator_sms", r -> ok(sms.getOrDefault(str(r, "MSISDN"), new ArrayList<>()), ""));
        calls.put("operator_charge", r -> {
            for (Map<String, Object> t : dob.values())
                if (str(r, "MSISDN").equals(t.get("MSISDN")) && Boolean.TRUE.equals(t.get("confirmed")) && account(t) != null) {
                    account(t).put("subscribed", true);
                    account(t).put("msisdn", t.get("MSISDN"));
                    account(t).put("deviceID", t.get("deviceID"));
                    return ok(true, "Charged");
                }
            return fail("No confirmed request for this number");
        });
        // Seconds of use per device and source; a paid subscriber is not metered, so the app is told to stop.
        calls.put("consumption", r -> {
            Map<String, Object> account = account(r);
            if (account != null && Boolean.TRUE.equals(account.get("subscribed"))) return new Object[]{-2, 2, "Subscribers are not metered", null};
            Map<String, Object> device = devices.computeIfAbsent(str(r, "deviceID"), k -> new LinkedHashMap<>());
            device.merge("consumption" + str(r, "Source"), (long) num(r.get("Consumption")), (x, y) -> (long) x + (long) y);
            return ok(String.valueOf(device.get("consumption" + str(r, "Source"))), "");
        });
        calls.put("register", r -> {
            String email = str(r, "email");
            if (email.isEmpty() || str(r, "password").isEmpty()) return fail("Email and password are required");
            if (byEmail(email) != null) return fail("This email is already registered");
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("subscriberGuid", UUID.randomUUID().toString());
            for (String k : new String[]{"email", "password", "gender", "birthDate", "phoneNumber", "displayName"})
                account.put(k, r.get(k));
            account.put("fullName", r.get("displayName"));
            account.put("profileImage", r.containsKey("profileImage") ? "http://127.0.0.1:8080/files/" + r.get("profileImage") : "");
            account.put("verified", false);
            account.put("verificationCode", String.valueOf(1000 + new java.util.Random().nextInt(9000)));
            account.put("subscriberType", "0");
            account.put("subscribed", false);
            account.put("msisdn", "");
            chatAccount(account);
            list("accounts").add(account);
            System.out.println("verification code for " + email + ": " + account.get("verificationCode"));
            return ok(1, "A verification code was sent to " + email);
        });
        calls.put("verify_email", r -> {
            Map<String, Object> a = byEmail(str(r, "email"));
            if (a == null || !str(r, "verificationCode").equals(a.get("verificationCode"))) return fail("Wrong verification code");
            a.put("verified", true);
            return ok(true, "Your email is verified");
        });
        calls.put("resend_email", r -> {
            Map<String, Object> account = byEmail(str(r, "email"));
            if (account == null || Boolean.TRUE.equals(account.get("verified"))) return ok(false, account == null ? "Unknown email" : "This email is already verified");
            System.out.println("verification code for " + account.get("email") + ": " + account.get("verificationCode"));
            return ok(true, "A verification code was sent to " + account.get("email"));
        });
        calls.put("forgot_password", r -> {
            Map<String, Object> account = byEmail(str(r, "email"));
            if (account == null) return fail("Unknown email");
            account.put("resetCode", String.valueOf(1000 + new java.util.Random().nextInt(9000)));
            System.out.println("reset code for " + account.get("email") + ": " + account.get("resetCode"));
            return ok(true, "A reset code was sent to " + account.get("email"));
        });
        calls.put("reset_password", r -> {
            Map<String, Object> account = byEmail(str(r, "email"));
            if (account == null || !str(r, "verificationCode").equals(account.get("resetCode"))) return fail("Wrong reset code");
            account.remove("resetCode");
            account.put("password", str(r, "newPassword"));
            return ok(true, "Your password was reset");
        });
        calls.put("change_password", r -> {
            Map<String, Object> account = byEmail(str(r, "email"));
            if (account == null || !str(r, "oldPassword").equals(account.get("password"))) return fail("Wrong password");
            account.put("password", str(r, "newPassword"));
            return ok(true, "Your password was changed");
        });
        calls.put("edit_profile", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            for (String k : new String[]{"displayName", "birthDate", "phoneNumber"}) account.put(k, str(r, k));
            account.put("fullName", str(r, "displayName"));
            account.put("gender", (long) num(r.get("gender")));
            if (r.containsKey("profilePicture")) account.put("profileImage", "http://127.0.0.1:8080/files/" + r.get("profilePicture"));
            return ok(true, "Your profile was updated");
        });
        calls.put("get_notification_setting", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            List<Object> settings = new ArrayList<>();
            for (Map<String, Object> n : list("notificationSettings")) {
                Map<String, Object> setting = new LinkedHashMap<>(n);
                setting.put("isMuted", listed(account, "mutedSettings", num(n.get("notificationSettingID"))));
                settings.add(setting);
            }
            return ok(settings, "");
        });
        calls.put("set_notification_setting_by_id", r -> {
            Map<String, Object> account = account(r);
            if (account == null) return fail("Unknown subscriber");
            List<Object> muted = (List<Object>) account.computeIfAbsent("mutedSettings", k -> new ArrayList<>());
            muted.remove(num(r.get("notificationID")));
            if (num(r.get("isMuted")) == 1) muted.add(num(r.get("notificationID")));
            return ok(true, "");
        });
        // The upload server: a file is prepared once (size, chunk size), then takes its chunks one by one;
        // PendingChunks is the bit mask of the chunks it holds. A complete file becomes an inbox item.
        calls.put("Client/API_PrepareKaraoke.ashx", r -> {
            Map<String, Object> file = null;
            for (Map<String, Object> f : list("uploads")) if (f.get("FileGUID").equals(r.get("fileGuid"))) file = f;
            if (file == null) {
                long size = (long) num(r.get("actualSize")), chunk = 1048576;
                while (size / chunk + 1 > 60) chunk += chunk;
                file = new LinkedHashMap<>();
                file.put("FileGUID", UUID.randomUUID().toString());
                file.put("FileName", str(r, "fileName"));
                file.put("ActualSize", size);
                file.put("ChunkSize", chunk);
                file.put("PendingChunks", 0L);
                file.put("DateIn", java.time.LocalDateTime.now().withNano(0).toString());
                file.put("subscriberGuid", str(r, "subscriberGuid"));
                list("uploads").add(file);
            }
            return ok(Map.of("Response", 1, "Data", file), "");
        });
        calls.put("Client/API_SaveKaraoke_Chunks.ashx", r -> {
            Map<String, Object> file = null;
            for (Map<String, Object> f : list("uploads")) if (f.get("FileGUID").equals(r.get("fileGuid"))) file = f;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\.part_(\\d+)\\.\\d+$").matcher(str(r, "chunkName"));
            if (file == null || !m.find() || !r.containsKey("file")) return fail("Unknown file or chunk");
            long total = (long) Math.ceil(num(file.get("ActualSize")) / num(file.get("ChunkSize")));
            // The chunk's bytes: its file part, or a plain form field's text.
            uploaded.put(file.get("FileGUID") + ".part_" + m.group(1), uploaded.containsKey(str(r, "file")) ? uploaded.remove(str(r, "file")) : str(r, "file").getBytes(StandardCharsets.UTF_8));
            long mask = (long) num(file.get("PendingChunks")) | 1L << (Long.parseLong(m.group(1)) - 1);
            file.put("PendingChunks", mask);
            boolean ready = mask == (1L << total) - 1;
            if (ready && file.put("ready", true) == null) {
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (long i = 1; i <= total; i++) joined.writeBytes(uploaded.remove(file.get("FileGUID") + ".part_" + i));
                uploaded.put(file.get("FileGUID") + "/" + file.get("FileName"), joined.toByteArray());
                Map<String, Object> item = new LinkedHashMap<>();
                for (Map<String, Object> k : list("karaoke"))
                    if (k.get("itemGuid").equals(r.get("itemGuid"))) item.putAll(k);
                item.put("itemGuid", file.get("FileGUID"));
                item.put("itemFilePath", "http://127.0.0.1:8080/files/" + file.get("FileGUID") + "/" + file.get("FileName"));
                item.put("subscriberGuid", str(r, "subscriberGuid"));
                item.put("shared", false);
                item.put("shareText", item.get("itemFilePath"));
                item.put("date", java.time.LocalDateTime.now().withNano(0).toString());
                list("inbox").add(0, item);
            }
            return ok(Map.of("Response", 1, "Data", Map.of("AvailableChunks", Long.bitCount(mask), "IsFileReady", ready, "TotalNumberOfChunks", total)), "");
        });
        calls.put("get_karaoke", r -> {
            boolean paid = false;
            for (Map<String, Object> a : list("accounts"))
                paid |= Boolean.TRUE.equals(a.get("subscribed")) && (a == account(r) || str(r, "deviceID").equals(a.get("deviceID")));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> k : list("karaoke")) {
                Map<String, Object> item = new LinkedHashMap<>(k);
                if (paid && num(k.get("purchasability")) == 0) item.put("purchasability", 1);
                items.add(item);
            }
            return ok(items, "");
        });
        calls.put("get_inbox", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> i : list("inbox")) if (str(r, "subscriberGuid").equals(i.get("subscriberGuid"))) mine.add(i);
            return ok(mine, "");
        });
        calls.put("share_request_karaoke", r -> {
            for (Map<String, Object> i : list("inbox"))
                if (i.get("itemGuid").equals(r.get("itemGUID")) && str(r, "subscriberGuid").equals(i.get("subscriberGuid"))) {
                    i.put("shared", true);
                    return ok(true, "Your video was sent for sharing");
                }
            return fail("Unknown item");
        });
        calls.put("delete_karaoke", r -> {
            boolean gone = list("inbox").removeIf(i -> i.get("itemGuid").equals(r.get("itemGUID")) && str(r, "subscriberGuid").equals(i.get("subscriberGuid")));
            return gone ? ok(true, "Deleted") : fail("Unknown item");
        });
        calls.put("get_notifications_by_subscriber_guid", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> n : list("notifications")) if (str(r, "subscriberGuid").equals(n.get("subscriberGuid"))) mine.add(n);
            return ok(mine, "");
        });
        calls.put("set_notification_read", r -> {
            for (Map<String, Object> n : list("notifications"))
                if (str(r, "subscriberGuid").equals(n.get("subscriberGuid")) && num(r.get("notificationCenterID")) == num(n.get("notificationCenterID"))) {
                    n.put("isRead", true);
                    return ok(1, "");
                }
            return fail("Unknown notification");
        });
    }

    /** loginType 0 checks email and password; social logins (1, 2, 3) find or create the account. */
    Object[] login(Map<String, Object> r) {
        String email = str(r, "email");
        Map<String, Object> account = byEmail(email);
        int type = (int) num(r.get("loginType"));
        if (type == 0) {
            if (account == null || !str(r, "password").equals(account.get("password")))
                return fail("Wrong email or password");
            if (!Boolean.TRUE.equals(account.get("verified")))
                return new Object[]{2, 0, "Please verify your email first", null};
        } else if (account == null) {
            account = new LinkedHashMap<>();
            account.put("subscriberGuid", UUID.randomUUID().toString());
            account.put("email", email);
            account.put("password", str(r, "password"));
            account.put("verified", true);
            account.put("displayName", r.get("name"));
            account.put("fullName", r.get("name"));
            account.put("profileImage", r.get("image"));
            account.put("subscriberType", "0");
            account.put("subscribed", false);
            account.put("msisdn", "");
            chatAccount(account);
            list("accounts").add(account);
        }
        account.put("loginType", type);
        account.put("latitude", r.get("latitude"));
        account.put("longitude", r.get("longitude"));
        return ok(profile(account), "Welcome " + account.get("displayName"));
    }

    /**
     * Gives a new account its chat account: a JID on the domain the XMPP server's settings name (stubs/xmpp/prosody.cfg.lua)
     * and a generated password, registered with prosodyctl in the server's data folder (XMPP_DATA, set by whoever starts both).
     */
    static void chatAccount(Map<String, Object> account) {
        String user = str(account, "subscriberGuid"), password = UUID.randomUUID().toString().substring(0, 13);
        try {
            String config = Paths.get("stubs/xmpp/prosody.cfg.lua").toAbsolutePath().toString();
            String domain = new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8).replaceAll("(?s).*VirtualHost \"([^\"]*)\".*", "$1");
            account.put("xmppJid", user + "@" + domain);
            account.put("xmppGeneratedPassword", password);
            int exit = new ProcessBuilder("prosodyctl", "--config", config, "register", user, domain, password).inheritIO().start().waitFor();
            System.out.println("chat account " + account.get("xmppJid") + (exit == 0 ? " registered" : " not registered"));
        } catch (IOException | InterruptedException e) {
            System.out.println("chat account of " + user + " not registered: " + e);
        }
    }

    /** How many stored comments (and wall replies) the item with this guid has. */
    long commentCount(Object itemGuid) {
        return list("comments").stream().filter(c -> itemGuid.equals(c.get("itemGuid"))).count();
    }

    /** Another account as the given one sees it in its chat friends list. */
    Map<String, Object> friend(Map<String, Object> me, Map<String, Object> a) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("friendGuid", a.get("subscriberGuid"));
        f.put("friendId", String.valueOf(list("accounts").indexOf(a) + 1));
        f.put("fullName", a.get("fullName"));
        f.put("imagePath", a.get("profileImage"));
        f.put("imageThumbNailPath", a.get("profileImage"));
        f.put("friendXmppJid", a.get("xmppJid"));
        f.put("isBlocked", listed(me, "blocked", a.get("subscriberGuid")));
        f.put("isFriend", true);
        f.put("isMuted", listed(me, "muted", a.get("subscriberGuid")));
        f.put("subscriberType", (long) num(a.get("subscriberType")));
        return f;
    }

    /** Takes each cart line's SKU from stock at the catalogue price and keeps the order for the subscriber. */
    @SuppressWarnings("unchecked")
    Object[] checkout(Map<String, Object> r) {
        if (account(r) == null) return fail("Sign in to check out");
        Map<String, Object> city = null;
        for (Map<String, Object> c : list("cities")) if (str(c, "id").equals(str(r, "cityID"))) city = c;
        List<Map<String, Object>> lines = (List<Map<String, Object>>) r.get("items");
        if (city == null || lines == null || lines.isEmpty()) return fail("A city and at least one item are needed");
        for (Map<String, Object> line : lines) {
            Map<String, Object>[] found = findSku(num(line.get("skuId")));
            if (found == null || num(found[1].get("availableQuantity")) < num(line.get("quantity")) || num(line.get("quantity")) <= 0)
                return fail("Not enough stock for " + line.get("description"));
        }
        List<Object> items = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> line : lines) {
            Map<String, Object>[] found = findSku(num(line.get("skuId")));
            long quantity = (long) num(line.get("quantity"));
            found[1].put("availableQuantity", (long) num(found[1].get("availableQuantity")) - quantity);
            total += num(found[0].get("price")) * quantity;
            List<Object> options = new ArrayList<>();
            for (Map<String, Object> option : (List<Map<String, Object>>) found[0].get("options"))
                for (Map<String, Object> value : (List<Map<String, Object>>) option.get("values"))
                    if (((List<?>) found[1].get("values")).contains(value.get("id")))
                        options.add(new LinkedHashMap<>(Map.of("name", option.get("name"), "value", value.get("name"))));
            items.add(new LinkedHashMap<>(Map.of("itemId", found[0].get("itemId"), "quantity", quantity, "option", options)));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("fullName", str(r, "firstName") + " " + str(r, "lastName"));
        for (Map<String, Object> c : list("countries")) if (c.get("id").equals(city.get("countryId"))) info.put("countryName", c.get("name"));
        info.put("cityName", city.get("name"));
        for (String k : new String[]{"street", "building", "floor"}) info.put(k, str(r, k));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("purchaseId", list("orders").size() + 1);
        order.put("purchaseDate", java.time.LocalDateTime.now().withNano(0).toString());
        order.put("price", Math.round(total * 100) / 100.0);
        order.put("info", info);
        order.put("items", items);
        order.put("subscriberGuid", r.get("subscriberGuid"));
        list("orders").add(order);
        return ok(new LinkedHashMap<>(), "Your order number " + order.get("purchaseId") + " is placed");
    }

    /** The catalogue item, marked as a favourite of the subscriber when it is one. */
    Map<String, Object> storeItem(Map<String, Object> item, Map<String, Object> r) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        copy.put("favorite", account(r) != null && favorites(r).contains(item.get("itemGuid")));
        return copy;
    }

    @SuppressWarnings("unchecked")
    List<Object> favorites(Map<String, Object> r) {
        return (List<Object>) account(r).computeIfAbsent("favoriteItems", k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> findItem(String guid) {
        for (Map<String, Object> c : list("storeCategories"))
            for (Map<String, Object> item : (List<Map<String, Object>>) c.get("items"))
                if (guid.equals(item.get("itemGuid"))) return item;
        return null;
    }

    /** The item and its SKU for a SKU id, or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object>[] findSku(double skuId) {
        for (Map<String, Object> c : list("storeCategories"))
            for (Map<String, Object> item : (List<Map<String, Object>>) c.get("items"))
                for (Map<String, Object> sku : (List<Map<String, Object>>) item.get("itemSku"))
                    if (num(sku.get("itemSkuId")) == skuId) return new Map[]{item, sku};
        return null;
    }

    Map<String, Object> byEmail(String email) {
        for (Map<String, Object> a : list("accounts"))
            if (email.equalsIgnoreCase(String.valueOf(a.get("email")))) return a;
        return null;
    }

    /** A request for the number waiting for its PIN, which the operator texts to it; a malformed number gets none. */
    Object[] pending(Map<String, Object> r, String msisdn, String kind) {
        if (!msisdn.matches("\\+?\\d{8,15}"))
            return ok(Map.of("transactionID", "", "correctMSISDN", false, "productMessage", "", "imageLogo", ""), "Please check the number " + msisdn);
        Map<String, Object> t = new LinkedHashMap<>();
        String id = UUID.randomUUID().toString();
        t.put("MSISDN", msisdn);
        t.put("kind", kind);
        t.put("subscriberGuid", r.get("subscriberGuid"));
        t.put("deviceID", r.get("deviceID"));
        t.put("pin", String.valueOf(1000 + new java.util.Random().nextInt(9000)));
        dob.put(id, t);
        sms.computeIfAbsent(msisdn, k -> new ArrayList<>()).add("Your PIN is " + t.get("pin"));
        return ok(Map.of("transactionID", id, "correctMSISDN", true, "productMessage", "", "imageLogo", ""), "A PIN was sent to " + msisdn);
    }

    Map<String, Object> account(Map<String, Object> r) {
        for (Map<String, Object> a : list("accounts"))
            if (a.get("subscriberGuid").equals(r.get("subscriberGuid"))) return a;
        return null;
    }

    /** Whether the map's list under the key (absent: empty) holds the value. */
    static boolean listed(Map<String, Object> m, String key, Object value) {
        return ((List<?>) m.getOrDefault(key, List.of())).contains(value);
    }

    /** A wall post by its postGuid or its postId. */
    Map<String, Object> wallPost(String id) {
        for (Map<String, Object> p : list("wallPosts"))
            if (id.equals(p.get("postGuid")) || id.equals(str(p, "postId"))) return p;
        return null;
    }

    static Map<String, Object> profile(Map<String, Object> account) {
        Map<String, Object> p = new LinkedHashMap<>(account);
        for (String secret : new String[]{"password", "verified", "verificationCode", "subscribed", "msisdn", "deviceGuid"})
            p.remove(secret);
        return p;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static String str(Map<String, Object> r, String key) {
        Object v = r.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || v.toString().isEmpty() ? 0 : Double.parseDouble(v.toString());
    }

    /** A video, track or picture by its itemGuid. */
    @SuppressWarnings("unchecked")
    Map<String, Object> item(String guid) {
        for (String cats : new String[]{"videoCategories", "musicCategories", "galleryCategories"})
            for (Map<String, Object> c : list(cats))
                for (Map<String, Object> a : (List<Map<String, Object>>) c.get("albums"))
                    for (Map<String, Object> t : (List<Map<String, Object>>) a.get("tracks"))
                        if (guid.equals(t.get("itemGuid"))) return t;
        return null;
    }

    /** The categories wrapper, each item's isLiked, its numberOfComments from the stored comments and a priced item's purchasability (1 once paid, else 0) as the asking subscriber sees it. */
    @SuppressWarnings("unchecked")
    Map<String, Object> categories(String cats, List<?> shown, Map<String, Object> r) {
        Map<String, Object> account = account(r);
        for (Map<String, Object> c : list(cats))
            for (Map<String, Object> a : (List<Map<String, Object>>) c.get("albums"))
                for (Map<String, Object> t : (List<Map<String, Object>>) a.get("tracks")) {
                    t.put("isLiked", t.get("likedBy") instanceof List && ((List<?>) t.get("likedBy")).contains(r.get("subscriberGuid")));
                    t.put("numberOfComments", commentCount(t.get("itemGuid")));
                    t.putIfAbsent("locked", num(t.get("purchasability")) == 0);
                    if (Boolean.TRUE.equals(t.get("locked")))
                        t.put("purchasability", account != null && Boolean.TRUE.equals(account.get("subscribed")) ? 1L : 0L);
                }
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("itemCategories", shown);
        w.put("subscribed", account != null && Boolean.TRUE.equals(account.get("subscribed")));
        return w;
    }

    static Object[] ok(Object data, String message) {
        return new Object[]{1, 1, message, data};
    }

    static Object[] fail(String message) {
        return new Object[]{0, 0, message, null};
    }

    void serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/files/", this::file);
        server.start();
    }

    /**
     * GET /files/NAME: an uploaded file's bytes; else a small plain image for a .jpg the seed names (the screens show them
     * as images); else the media file of the seed item (or karaoke video, lyrics, audio) whose path names it (its name's
     * bytes, repeated); else 404.
     */
    synchronized void file(HttpExchange ex) throws IOException {
        String url = "127.0.0.1:" + ex.getLocalAddress().getPort() + ex.getRequestURI().getPath();
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] out = null;
        for (String cats : new String[]{"videoCategories", "musicCategories", "galleryCategories"})
            for (Map<String, Object> c : list(cats))
                for (Object a : (List<?>) c.get("albums"))
                    for (Object t : (List<?>) ((Map<?, ?>) a).get("tracks"))
                        if (String.valueOf(((Map<?, ?>) t).get("itemFilePath")).endsWith(url) || String.valueOf(((Map<?, ?>) t).get("imagePath")).endsWith(url))
                            out = String.valueOf(((Map<?, ?>) t).get("name")).repeat(512).getBytes(StandardCharsets.UTF_8);
        for (Map<String, Object> k : list("karaoke"))
            for (String key : new String[]{"itemFilePath", "itemLyricsPath", "itemAudioPath"})
                if (String.valueOf(k.get(key)).endsWith(url)) out = (key + " " + k.get("name")).repeat(512).getBytes(StandardCharsets.UTF_8);
        if (url.endsWith(".jpg") && !uploaded.containsKey(name) && Json.write(db).contains(url)) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16 * 16; x++) image.setRGB(x % 16, x / 16, url.hashCode() & 0xffffff);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            out = png.toByteArray();
        }
        out = uploaded.getOrDefault(name, out);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (out != null) os.write(out);
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+(upload/+)?", "");
        Map<String, Object> request = parseBody(ex);
        Call call = calls.get(path);
        Object[] answer;
        try {
            answer = call == null ? fail("Unknown call " + path) : call.apply(request);
        } catch (RuntimeException e) {
            answer = fail(String.valueOf(e.getMessage()));
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("Response", answer[0]);
        envelope.put("Status", answer[1]);
        envelope.put("Message", answer[2]);
        envelope.put("Data", answer[3]);
        byte[] out = Json.write(envelope).getBytes(StandardCharsets.UTF_8);
        System.out.println("POST /" + path + " " + Json.write(request) + " -> " + answer[0]);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON bodies and url-encoded forms; multipart forms give their text fields, and each file part is kept in uploaded under a new name, which its field gives. */
    @SuppressWarnings("unchecked")
    Map<String, Object> parseBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8.name()).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> fields = new LinkedHashMap<>();
        if (body.startsWith("{")) return (Map<String, Object>) new Json(body).value();
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            // Bytes as ISO-8859-1 text, so that file parts keep their bytes; text fields are UTF-8.
            for (String part : buf.toString(StandardCharsets.ISO_8859_1.name()).split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (head < 0 || !m.find()) continue;
                byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = m.group(3) != null ? UUID.randomUUID() + "/" + m.group(3) : null;
                if (name != null) uploaded.put(name, content);
                fields.put(m.group(1), name != null ? name : new String(content, StandardCharsets.UTF_8));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    i++;
                    m.put(k, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                        else if (ch == 'r') ch = '\r';
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            double d = Double.parseDouble(t);
            return d == Math.rint(d) && !t.contains(".") ? (Object) (long) d : (Object) d;
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                return b.append('}').toString();
            }
            if (v instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object o : (List<?>) v) b.append(b.length() > 1 ? "," : "").append(write(o));
                return b.append(']').toString();
            }
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) v).toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            return String.valueOf(v);
        }
    }
}
