package ru.fenvalin.pf.core.api

/** Типизированная обёртка над API: по одному интерфейсу на домен. */
interface PfApi {
    /**
     * There is one interface per domain, so callers depend only on the part they use.
     */
    val auth: AuthApi
    val categories: CategoriesApi
    val profile: ProfileApi
    val statements: StatementsApi
    val analytics: AnalyticsApi
    /** Чат с ассистентом. */
    val assistant: AssistantApi
    /** Операции пользователя. */
    val operations: OperationsApi
}
