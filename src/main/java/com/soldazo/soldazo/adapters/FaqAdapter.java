/*
 * Backs an expandable list in which each question string is a group and its children are the
 * answer strings stored under that question in the map. Group and child rows both come from the
 * one faq_row layout, and fillRow shows only the question view or only the answer view. Every
 * question in the list needs an entry in the map, even an empty list, or the child lookups throw.
 * Ids are plain positions, and answer rows cannot be selected.
 */
package com.soldazo.soldazo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.soldazo.soldazo.R;

import java.util.HashMap;
import java.util.List;

/**
 * FAQ list: each question is a group; its answer opens under it when tapped.
 */
public class FaqAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> questions;
    /**
     * Keyed by the question text itself, so two equal questions in the list share one answer list.
     */
    private final HashMap<String, List<String>> answers;

    public FaqAdapter(Context context, List<String> questions, HashMap<String, List<String>> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    /** Fills a faq_row showing either its question or its answer. */
    private View fillRow(View convertView, ViewGroup parent, boolean isQuestion, String text) {
        // A recycled row is reused as it is and only inflated when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.faq_row, parent, false);
        }
        TextView question = (TextView) convertView.findViewById(R.id.question);
        TextView answer = (TextView) convertView.findViewById(R.id.answer);
        // Both visibilities are set on every call because a recycled row may last have shown the
        // other kind; for example, a row that held an answer comes back with its question view
        // GONE and its answer view VISIBLE.
        question.setVisibility(isQuestion ? View.VISIBLE : View.GONE);
        answer.setVisibility(isQuestion ? View.GONE : View.VISIBLE);
        (isQuestion ? question : answer).setText(text);
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A question with no map entry gives null here, and size() then throws
        // NullPointerException.
        return answers.get(questions.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers.get(questions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, not tied to the data, which matches hasStableIds returning
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, so the first answer of every question has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return fillRow(convertView, parent, true, questions.get(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast holds because the map stores only String answers.
        return fillRow(convertView, parent, false, (String) getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows report as not selectable, so the list offers no selection for a tapped
        // answer.
        return false;
    }
}
