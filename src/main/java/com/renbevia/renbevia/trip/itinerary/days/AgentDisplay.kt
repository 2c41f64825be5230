/*
 * Holds an agent's details for the itinerary days view, combining the agent's user record with the
 * trip's agent display profile.
 */
package com.renbevia.renbevia.trip.itinerary.days

/**
 * By default, username prefers the profile's display email over agent.username, while email uses
 * agent.username; profile fields are null when display or its profile is null.
 */
class AgentDisplay(
    agent: UserDisplay,
    display: TripDisplay?,
    val fullName: String? = agent.fullName,
    val username: String? = display?.agentDisplayProfile?.displayEmail ?: agent.username,
    val title: String? = display?.agentDisplayProfile?.title,
    val profileUrl: String? = agent.profileUrl,
    val logoUrl: String? = display?.agentDisplayProfile?.companyLogo,
    val phone: String? = display?.agentDisplayProfile?.phone,
    val email: String? = agent.username,
    val website: String? = display?.agentDisplayProfile?.url,
    val tripName: String? = display?.name,
    var companyName: String? = display?.agentDisplayProfile?.companyName
)
