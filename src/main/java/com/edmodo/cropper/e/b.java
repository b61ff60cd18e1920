package com.edmodo.cropper.e;

import android.graphics.PointF;

// 크롭 핸들의 선택과 터치 오프셋 계산을 위한 도우미 메소드.
public class b {

    // 주어진 x, y 좌표가 위치하는 핸들을 찾아서 반환.
    public static com.edmodo.cropper.d.b.c_2 b(float x,
                                               float y,
                                               float left,
                                               float top,
                                               float right,
                                               float bottom,
                                               float targetRadius) {

        // 가장 가까운 코너를 찾기 위한 변수 초기화.
        com.edmodo.cropper.d.b.c_2 closestHandle = null;
        // Starting at positive infinity means the first corner compared sets closestHandle
        // whenever its value is finite.
        float closestDistance = Float.POSITIVE_INFINITY;

        // 좌상단 코너와의 거리를 계산하고 확인.
        float distance = c_2.a(x, y, left, top);
        // The comparison is strict, so on a tie the earlier corner wins, in the order TOP_LEFT,
        // TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT.
        if (distance < closestDistance) {
            closestDistance = distance;
            closestHandle = com.edmodo.cropper.d.b.c_2.TOP_LEFT;
        }

        // 우상단 코너와의 거리를 계산하고 확인.
        distance = c_2.a(x, y, right, top);
        if (distance < closestDistance) {
            closestDistance = distance;
            closestHandle = com.edmodo.cropper.d.b.c_2.TOP_RIGHT;
        }

        // 좌하단 코너와의 거리를 계산하고 확인.
        distance = c_2.a(x, y, left, bottom);
        if (distance < closestDistance) {
            closestDistance = distance;
            closestHandle = com.edmodo.cropper.d.b.c_2.BOTTOM_LEFT;
        }

        // 우하단 코너와의 거리를 계산하고 확인.
        distance = c_2.a(x, y, right, bottom);
        if (distance < closestDistance) {
            closestDistance = distance;
            closestHandle = com.edmodo.cropper.d.b.c_2.BOTTOM_RIGHT;
        }

        // 가장 가까운 핸들이 목표 반경 내에 있으면 해당 핸들을 반환.
        if (closestDistance <= targetRadius) {
            return closestHandle;
        }

        // 상단 가장자리의 핸들을 확인.
        if (c(x, y, left, right, top, targetRadius)) {
            return com.edmodo.cropper.d.b.c_2.TOP;
        }

        // 하단 가장자리의 핸들을 확인.
        if (c(x, y, left, right, bottom, targetRadius)) {
            return com.edmodo.cropper.d.b.c_2.BOTTOM;
        }

        // 좌측 가장자리의 핸들을 확인.
        if (d(x, y, left, top, bottom, targetRadius)) {
            return com.edmodo.cropper.d.b.c_2.LEFT;
        }

        // 우측 가장자리의 핸들을 확인.
        if (d(x, y, right, top, bottom, targetRadius)) {
            return com.edmodo.cropper.d.b.c_2.RIGHT;
        }

        // 중앙 핸들을 확인.
        if (e(x, y, left, top, right, bottom)) {
            return com.edmodo.cropper.d.b.c_2.CENTER;
        }

        // 어떤 핸들에도 해당되지 않는 경우 null 반환.
        return null;
    }

    // 주어진 지점이 상단 또는 하단 가장자리 위에 있는지 여부를 판단.
    private static boolean c(float x, float y, float left, float right, float edge, float targetRadius) {
        // The x bounds are strict, so the end points go to the corner or center checks. With
        // left=0, right=100, edge=50 and targetRadius=10, the point (50,58) matches and (50,61)
        // does not.
        return x > left && x < right && Math.abs(y - edge) <= targetRadius;
    }

    // 주어진 지점이 좌측 또는 우측 가장자리 위에 있는지 여부를 판단.
    private static boolean d(float x, float y, float edge, float top, float bottom, float targetRadius) {
        return Math.abs(x - edge) <= targetRadius && y > top && y < bottom;
    }

    // 주어진 지점이 중앙 핸들 영역 내에 있는지 여부를 판단.
    private static boolean e(float x, float y, float left, float top, float right, float bottom) {
        // The bounds are inclusive. A point outside the rectangle and beyond every radius gives
        // null from b().
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    // 핸들 종류에 따라 터치 지점에서 핸들까지의 오프셋을 계산해 touchOffset에 저장.
    public static void a(com.edmodo.cropper.d.b.c_2 handle, float x, float y,
                         float left, float top, float right, float bottom,
                         PointF touchOffset) {

        float offsetX = 0;
        float offsetY = 0;
        // The offset is the handle position minus the touch point, so adding it to a later touch
        // gives the handle position. For TOP_LEFT at (10,20) touched at (13,25), the offset is
        // (-3,-5). Edge handles leave the other axis at 0. A null handle throws
        // NullPointerException here, so callers must check the result of b().
        switch (handle) {
            case TOP_LEFT:
                offsetX = left - x;
                offsetY = top - y;
                break;
            case TOP_RIGHT:
                offsetX = right - x;
                offsetY = top - y;
                break;
            case BOTTOM_LEFT:
                offsetX = left - x;
                offsetY = bottom - y;
                break;
            case BOTTOM_RIGHT:
                offsetX = right - x;
                offsetY = bottom - y;
                break;
            case LEFT:
                offsetX = left - x;
                break;
            case TOP:
                offsetY = top - y;
                break;
            case RIGHT:
                offsetX = right - x;
                break;
            case BOTTOM:
                offsetY = bottom - y;
                break;
            case CENTER:
                // CENTER uses the midpoint: with left=0, right=100 and x=40, offsetX is 10.
                offsetX = (right + left) / 2 - x;
                offsetY = (top + bottom) / 2 - y;
                break;
        }

        // touchOffset is written in place and must not be null.
        touchOffset.x = offsetX;
        touchOffset.y = offsetY;
    }
}
