/*
 * Builds a doctor from one JSON object: flat fields become strings, and the four nested objects
 * each become a Node, which also parses the week of booking slots. The chosen slot is stored later
 * through selectTime and selectId. The whole object is then read back as the "order" extra by
 * OrderDoctorActivity.
 */
package com.zaldenex.sociax.t4.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A doctor as the list and the doctor page show it, with the slot picked for booking.
 */
public class ModelMain extends SociaxItem {
    private String doctor_id, doctor_name, uid, uname;
    private String doctor_title, experience, career_background, good_at;
    private Node head_image, follow_status, hdepartment, lists;
    /**
     * Not read from JSON; null until set, and OrderDoctorActivity needs both.
     */
    private String selectTime, selectId;
    private boolean isCheck;

    /**
     * The nested values: head_image and hdepartment carry a title, follow_status a hospital_id
     * ("1" = followed) and lists the seven days of slots, day 0 being today.
     */
    public static class Node implements Serializable {
        private final String title, hospital_id;
        private final List<List<ModelMainOrderTime>> list = new ArrayList<>();

        Node(JSONObject data) {
            // A missing object becomes an empty one, so every Node has its fields set and an empty
            // slot list.
            data = data == null ? new JSONObject() : data;
            // title is null, not empty, when absent.
            title = data.optString("title", null);
            // Defaults to "0", the not-followed value.
            hospital_id = data.optString("hospital_id", "0");
            JSONArray days = data.optJSONArray("list");
            // Each inner array is one day, in the server's order; a missing list leaves the days
            // empty.
            for (int i = 0; days != null && i < days.length(); i++) {
                List<ModelMainOrderTime> day = new ArrayList<>();
                JSONArray slots = days.optJSONArray(i);
                for (int j = 0; j < slots.length(); j++) {
                    JSONObject slot = slots.optJSONObject(j);
                    // timestamp is null when absent, while week_time_id becomes an empty string.
                    day.add(new ModelMainOrderTime(slot.optString("timestamp", null),
                            slot.optString("week_time_id")));
                }
                list.add(day);
            }
        }

        public String getTitle() {
            return title;
        }

        public String getHospital_id() {
            return hospital_id;
        }

        public List<List<ModelMainOrderTime>> getList() {
            return list;
        }
    }

    /**
     * optString turns each missing flat field into an empty string, and every Node field is always
     * non-null, so getters never return null for them.
     */
    public ModelMain(JSONObject data) {
        doctor_id = data.optString("doctor_id");
        doctor_name = data.optString("doctor_name");
        uid = data.optString("uid");
        uname = data.optString("uname");
        doctor_title = data.optString("doctor_title");
        experience = data.optString("experience");
        career_background = data.optString("career_background");
        good_at = data.optString("good_at");
        head_image = new Node(data.optJSONObject("head_image"));
        follow_status = new Node(data.optJSONObject("follow_status"));
        hdepartment = new Node(data.optJSONObject("hdepartment"));
        lists = new Node(data.optJSONObject("lists"));
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getDoctor_title() {
        return doctor_title;
    }

    public String getExperience() {
        return experience;
    }

    public String getCareer_background() {
        return career_background;
    }

    public String getGood_at() {
        return good_at;
    }

    public Node getHead_image() {
        return head_image;
    }

    public Node getFollow_status() {
        return follow_status;
    }

    public Node getHdepartment() {
        return hdepartment;
    }

    public Node getLists() {
        return lists;
    }

    public String getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
