/*
 * Static wrappers that each build a JSON POST request for one comment or favorites endpoint under
 * a single base URL. Each hands its request to ApiClient.enqueueWithDialog with the calling
 * activity, and the result reaches the caller only through the typed callback. The listing calls
 * send page and pageSize unchanged. sendComment alone adds area params and passes true instead of
 * false as the final flag.
 */
package com.evrodor.module.base.model.lesson;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonComment;

import java.util.List;

public class LessonCommentApi {

    public static void loadFavoriteCourses(Activity activity, int page, int pageSize, TypedApiCallback<List<Lesson>> callback) {
        JsonPostRequest apiRequest = JsonPostRequest.of("https://api.example/", "mc/course/favorites/courses");
        apiRequest.addParam("page", page);
        apiRequest.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, apiRequest, callback, false);
    }

    public static void sendComment(Activity activity, String content, long courseId, Long feedCommentId, TypedApiCallback<LessonComment> callback) {
        JsonPostRequest apiRequest = JsonPostRequest.of("https://api.example/", "mc/comment/sendComment");
        // The cast selects the Object overload of addParam for the comment text.
        apiRequest.addParam("content", (Object) content);
        apiRequest.addParam("courseId", courseId);
        // feedCommentId is a boxed Long that may be null. It is sent under the same key that
        // loadFeedComments uses for its commentId.
        apiRequest.addParam("feedCommentId", feedCommentId);
        ApiConfig.putAreaParams(apiRequest);
        ApiClient.enqueueWithDialog(activity, apiRequest, callback, true);
    }

    public static void loadFeedComments(Activity activity, Long commentId, int page, int pageSize, TypedApiCallback<List<LessonComment>> callback) {
        JsonPostRequest apiRequest = JsonPostRequest.of("https://api.example/", "mc/comment/loadFeedComments");
        // The commentId argument goes out under the key feedCommentId, so a comment id from
        // loadComments pages through that comment's further feed comments.
        apiRequest.addParam("feedCommentId", commentId);
        apiRequest.addParam("page", page);
        apiRequest.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, apiRequest, callback, false);
    }

    /** The comments on a course, newest first, each with its first replies (feedCommentList). */
    public static void loadComments(Activity activity, long courseId, int page, int pageSize, TypedApiCallback<List<LessonComment>> callback) {
        JsonPostRequest apiRequest = JsonPostRequest.of("https://api.example/", "mc/comment/loadComments");
        apiRequest.addParam("courseId", courseId);
        apiRequest.addParam("page", page);
        apiRequest.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(activity, apiRequest, callback, false);
    }
}
