/*
 * Model for one feed post (动态): the author, text, photos, an optional attached summary or link,
 * and comment and thumb-up counters. It is filled either through the no-argument constructor and
 * setters, or locally by the five-argument constructor. That constructor stamps the current UTC
 * time, copies the author from the UserSession user and derives type from which attachment was
 * passed. Getters such as getAuthorNickname, getSummaryTitle and getLinkUrl flatten the nested
 * User, Summary and LinkInfo objects for display and return fallbacks when the nested object is
 * absent. The summary setters create a Summary, and its Cover, on first use, so they can be called
 * in any order.
 */
package com.dranevan.assetandroid.bean.summary;

import com.dranevan.assetandroid.UserSession;
import com.dranevan.assetandroid.bean.ASUserInfo;
import com.dranevan.assetandroid.bean.LinkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * 动态 model
 */

public class RespSummeryListBean {
    private String id;
    private String created_at;
    private User author;
    private int type;
    private String text;
    //图片数组
    private Photo[] photos;
    private Summary summary;
    private String uri;
    private int comment_count;
    private Comment[] comments;
    private int thumb_up_count;
    private LinkInfo link;
    private boolean thumb_up;

    /**
     * Starts at 0; this class only stores and returns it, and no constructor sets it.
     */
    private int textState;

    public RespSummeryListBean() {
    }

    /**
     * Builds a post by the current user from local input: pid becomes the id, and each photo URL
     * string is wrapped in a Photo. Summary and link are stored as passed, so both can be set at
     * once even though type reflects only one.
     */
    public RespSummeryListBean(String pid, String content, ArrayList<String> photos, LinkInfo link, Summary summary) {
        id = pid;
        // SSSSSS zero-pads the millisecond count to six digits, so 45 ms prints as .000045. The
        // literal 'Z' is correct only because the zone is set to UTC on the next line.
        SimpleDateFormat createdAtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
        createdAtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        created_at = createdAtFormat.format(new Date());
        // Requires UserSession to already hold user info. Each author field is copied into a new
        // User, so a later change to the session's user object does not alter this post.
        ASUserInfo mySelf = UserSession.getInstance().getUserInfo();
        author = new User();
        author.setAvatar(mySelf.getAvatar());
        author.setNickname(mySelf.getNickname());
        author.setUid(mySelf.getUid());
        author.setOfficial_account(mySelf.isOfficial_account());
        // Priority order: a summary gives 2 even when a link is also passed, a link alone gives 3,
        // and neither gives 1, whatever the photos.
        if (summary != null) {
            type = 2;
        } else if (link != null) {
            type = 3;
        } else {
            type = 1;
        }
        text = content;
        // A null or empty list leaves photos null rather than a zero-length array; the photo
        // getters below treat null as no photos.
        if (photos != null && photos.size() > 0) {
            this.photos = new Photo[photos.size()];
            for (int i = 0; i < this.photos.length; i++) {
                this.photos[i] = new Photo(photos.get(i));
            }
        }
        this.summary = summary;
        this.link = link;
    }

    public int getTextState() {
        return textState;
    }

    public void setTextState(int textState) {
        this.textState = textState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public User getAuthor() {
        return author;
    }

    /**
     * The author accessors fall back when author is null: a null avatar, a single-space nickname,
     * false for official and 0 for uid.
     */
    public String getAuthorAvatar() {
        return author != null ? author.getAvatar() : null;
    }

    public String getAuthorNickname() {
        return author != null ? author.getNickname() : " ";
    }

    public boolean getAuthorIsOfficialAccount() {
        return author != null && author.isOfficial_account();
    }

    public long getAuthorUid() {
        return author != null ? author.getUid() : 0;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Photo[] getPhotos() {
        return photos;
    }

    public ArrayList<Photo> getPhotoList() {
        // Returns a new ArrayList, so adding or removing items leaves the array untouched,
        // although the Photo objects are shared. Returns null, not an empty list, when there are
        // no photos.
        return photos != null ? new ArrayList<>(Arrays.asList(photos)) : null;
    }

    /**
     * Unlike getPhotoList, this never returns null: no photos gives an empty list. URLs keep the
     * array order, and an entry is null where its Photo has no url.
     */
    public ArrayList<String> getPhotoUrl() {
        ArrayList<String> photoUrl = new ArrayList<>();
        if (photos != null) {
            for (int i = 0; i < photos.length; i++) {
                photoUrl.add(photos[i].getUrl());
            }
        }
        return photoUrl;
    }

    public int getPhotosSize() {
        return photos != null ? photos.length : 0;
    }

    public void setPhotos(Photo[] photos) {
        this.photos = photos;
    }

    public String getSummaryId() {
        return summary == null ? null : summary.getId();
    }

    /**
     * Creates an empty Summary if there is none, so setting an id attaches a summary to the post;
     * type is not changed to match.
     */
    public void setSummaryId(String id) {
        if (summary == null) {
            summary = new Summary();
        }
        summary.setId(id);
    }

    public String getSummaryTitle() {
        return summary == null ? null : summary.getTitle();
    }

    public void setSummaryTitle(String title) {
        if (summary == null) {
            summary = new Summary();
        }
        summary.setTitle(title);
    }

    /**
     * Goes through Summary.getCoverUrl, so a summary that exists must also have a cover.
     */
    public String getSummaryCoverUrl() {
        return summary == null ? null : summary.getCoverUrl();
    }

    /**
     * Appends the small style query only when the cover's sizes list contains "small". For
     * example, url a.jpg with sizes [small] gives a.jpg?x-oss-process=style/small, and any other
     * sizes give plain a.jpg. A null summary gives null.
     */
    public String getSummaryCoverUrlSmall() {
        if (summary == null) {
            return null;
        } else {
            if (summary.getCover().getSizes() != null && Arrays.asList(summary.getCover().getSizes()).contains("small")) {
                return summary.getCoverUrl() + "?x-oss-process=style/small";
            } else {
                return summary.getCoverUrl();
            }
        }
    }

    /**
     * Creates the Summary if it is missing, and Summary.setCoverUrl in turn creates the Cover, so
     * this works on a post that has neither.
     */
    public void setSummaryCoverUrl(String cover_url) {
        if (summary == null) {
            summary = new Summary();
        }
        summary.setCoverUrl(cover_url);
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public Comment[] getComments() {
        return comments;
    }

    public void setComments(Comment[] comments) {
        this.comments = comments;
    }

    public int getThumb_up_count() {
        return thumb_up_count;
    }

    public void setThumb_up_count(int thumb_up_count) {
        this.thumb_up_count = thumb_up_count;
    }

    public boolean isThumb_up() {
        return thumb_up;
    }

    public void setThumb_up(boolean thumb_up) {
        this.thumb_up = thumb_up;
    }

    public LinkInfo getLink() {
        return link;
    }

    public void setLink(LinkInfo link) {
        this.link = link;
    }

    public String getLinkFavicon() {
        return link != null ? link.getFavicon() : null;
    }

    /**
     * Like getAuthorNickname, falls back to a single space rather than null, while the favicon and
     * url getters fall back to null.
     */
    public String getLinkTitle() {
        return link != null ? link.getTitle() : " ";
    }

    public String getLinkUrl() {
        return link != null ? link.getUrl() : null;
    }

    /**
     * Author snapshot; the five-argument constructor fills it from the session user, and the other
     * path relies on setAuthor.
     */
    static class User {
        private long uid;
        private String nickname;
        private String avatar;
        private boolean official_account;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public boolean isOfficial_account() {
            return official_account;
        }

        public void setOfficial_account(boolean official_account) {
            this.official_account = official_account;
        }
    }

    /**
     * Public so callers can build photo arrays; the String constructor fills only url and leaves
     * sizes null.
     */
    public static class Photo {
        private String url;

        // 当存在 sizes 字段时 为了获取缩略图的值
        private String[] sizes;

        public Photo() {

        }


        public Photo(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String[] getSizes() {
            return sizes;
        }

        public void setSizes(String[] sizes) {
            this.sizes = sizes;
        }
    }

    /**
     * Attachment holding an id, title and cover; its Cover is created on demand by setCoverUrl.
     */
    static class Summary {
        private String id;
        private String title;
        private Cover cover;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Reads cover without a null check, so a cover must first be set through setCoverUrl or
         * setCover; getSummaryCoverUrl and getSummaryCoverUrlSmall both go through here.
         */
        public String getCoverUrl() {
            return cover.getUrl();
        }

        public void setCoverUrl(String coverUrl) {
            if (cover == null) {
                cover = new Cover();
            }
            cover.setUrl(coverUrl);

        }

        public Cover getCover() {
            return cover;
        }

        public void setCover(Cover cover) {
            this.cover = cover;
        }

        /**
         * Cover url plus its available size names, which getSummaryCoverUrlSmall searches for
         * "small".
         */
        static class Cover {
            private String url;

            // 当存在 sizes 字段时 为了获取缩略图的值
            private String[] sizes;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String[] getSizes() {
                return sizes;
            }

            public void setSizes(String[] sizes) {
                this.sizes = sizes;
            }
        }
    }
}
